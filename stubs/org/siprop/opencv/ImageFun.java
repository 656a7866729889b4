// Replacement for the native org.siprop.opencv library, which can't be had. It hands the work on
// to OpenCV's Java binding (org.openpnp:opencv).
package org.siprop.opencv;

import nu.pattern.OpenCV;

import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.core.Rect;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.CascadeClassifier;

public class ImageFun {
	private static boolean loaded;

	/**
	 * Finds faces in photo with the face cascade; a face counts when the eye cascade finds an eye
	 * inside it. Writes the largest counting face's region, cut from the photo, to save.
	 *
	 * @return the number of counting faces, or -1 when none counts or a file can't be read
	 */
	public static synchronized int face(String faceCascade, String eyeCascade, String photo, String save) {
		if (!loaded) {
			OpenCV.loadLocally();
			loaded = true;
		}
		CascadeClassifier faces = new CascadeClassifier(faceCascade);
		CascadeClassifier eyes = new CascadeClassifier(eyeCascade);
		Mat img = Imgcodecs.imread(photo);
		if (faces.empty() || eyes.empty() || img.empty()) {
			return -1;
		}
		Mat gray = new Mat();
		Imgproc.cvtColor(img, gray, Imgproc.COLOR_BGR2GRAY);
		Imgproc.equalizeHist(gray, gray);
		MatOfRect found = new MatOfRect();
		faces.detectMultiScale(gray, found);
		Rect best = null;
		int count = 0;
		for (Rect r : found.toArray()) {
			MatOfRect inside = new MatOfRect();
			eyes.detectMultiScale(gray.submat(r), inside);
			if (inside.empty()) {
				continue;
			}
			count++;
			if (best == null || r.area() > best.area()) {
				best = r;
			}
		}
		if (best == null || !Imgcodecs.imwrite(save, new Mat(img, best))) {
			return -1;
		}
		return count;
	}
}

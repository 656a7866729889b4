package com.qualatec.headportrait;

import android.app.Activity;

/**
 * The Activity that every screen extends.
 */
public class BaseActivity extends Activity {
}

package me.nereo.multi_image_selector;

import android.app.Activity;

/**
 * Stand-in for MultiImageSelectorActivity (not served by a registry): only the class that
 * MyProfileSettingActivity's picker intent names. Nothing in the app starts that intent, so the
 * picker itself is not written.
 */
public class MultiImageSelectorActivity extends Activity {
}

package fenvero.net.patronnew.activities

/**
 * This code identifies this request in the permission result callback.
 */
private const val REQUEST_FOREGROUND_ONLY_PERMISSIONS_REQUEST_CODE = 34
private const val TAG = "InitialLaunchActivity"

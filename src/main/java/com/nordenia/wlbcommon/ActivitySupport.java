/*
 * Activity base that adds nothing to its parent; onCreate only forwards the saved state upward.
 */
package com.nordenia.wlbcommon;

import android.os.Bundle;

import com.nordenia.wlbmiddleware.ActivitySupportParent;

public class ActivitySupport extends ActivitySupportParent {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

// Stand-in for the ClapFAB library, which no registry here serves: a plain clickable button; layouts give it its text.
package com.wajahatkarim3.clapfab;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ClapFAB extends Button {

    public ClapFAB(Context context) {
        super(context);
    }

    public ClapFAB(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

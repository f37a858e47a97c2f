/*
 * Preference whose row uses the admob_preference layout resource, set the same way in each of its
 * three constructors, so a row made from XML and one made in code get the same view.
 */
package eu.chainfire.cf3d;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class AdmobPreference extends Preference {
    private LinearLayout mLayout = null;
    
    public AdmobPreference(Context context) {
        super(context);
        setLayoutResource(R.layout.admob_preference);
    }

    public AdmobPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.admob_preference);
    }

    public AdmobPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutResource(R.layout.admob_preference);
    }

    @Override
    protected void onBindView(View view) {
        // Only the base binding runs, so the row's contents come from the layout resource itself.
        super.onBindView(view);
    }
}

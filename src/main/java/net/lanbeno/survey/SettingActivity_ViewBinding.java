/*
 * Binds the views of a SettingActivity layout to its fields, and clears them again, through
 * ButterKnife's Unbinder contract. The one-argument constructor searches the window's decor view,
 * and the two-argument one searches a given root. Each typed lookup throws if the id is missing or
 * the view is not of the stated class. Unbinding works once per instance.
 */
package net.lanbeno.survey;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SettingActivity_ViewBinding implements Unbinder {
    private SettingActivity target;

    public SettingActivity_ViewBinding(SettingActivity target) {
        // The decor view is the search root, so the content must already be set when this runs.
        this(target, target.getWindow().getDecorView());
    }

    public SettingActivity_ViewBinding(SettingActivity target, View source) {
        this.target = target;

        // The title and all eight time fields must be EditText; the two actions must be Button.
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", EditText.class);
        target.time1_start = Utils.findRequiredViewAsType(source, R.id.time1_start, "field 'time1_start'", EditText.class);
        target.time1_end = Utils.findRequiredViewAsType(source, R.id.time1_end, "field 'time1_end'", EditText.class);
        target.time2_start = Utils.findRequiredViewAsType(source, R.id.time2_start, "field 'time2_start'", EditText.class);
        target.time2_end = Utils.findRequiredViewAsType(source, R.id.time2_end, "field 'time2_end'", EditText.class);
        target.time3_start = Utils.findRequiredViewAsType(source, R.id.time3_start, "field 'time3_start'", EditText.class);
        target.time3_end = Utils.findRequiredViewAsType(source, R.id.time3_end, "field 'time3_end'", EditText.class);
        target.time4_start = Utils.findRequiredViewAsType(source, R.id.time4_start, "field 'time4_start'", EditText.class);
        target.time4_end = Utils.findRequiredViewAsType(source, R.id.time4_end, "field 'time4_end'", EditText.class);
        target.system = Utils.findRequiredViewAsType(source, R.id.system, "field 'system'", Button.class);
        target.save = Utils.findRequiredViewAsType(source, R.id.save, "field 'save'", Button.class);
    }

    @Override
    public void unbind() {
        SettingActivity target = this.target;
        // The target is cleared before the fields, so a second unbind call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.title = null;
        target.time1_start = null;
        target.time1_end = null;
        target.time2_start = null;
        target.time2_end = null;
        target.time3_start = null;
        target.time3_end = null;
        target.time4_start = null;
        target.time4_end = null;
        target.system = null;
        target.save = null;
    }
}

/*
 * Binds the views of a MainActivity layout to its fields, and clears them again, through
 * ButterKnife's Unbinder contract. The one-argument constructor searches the window's decor view,
 * and the two-argument one searches any given root. Each lookup throws if the id is missing; typed
 * lookups also throw if the view has the wrong class. Unbinding works once per instance, because
 * the stored target is dropped first.
 */
package net.lanbeno.survey;

import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    public MainActivity_ViewBinding(MainActivity target) {
        // The whole window's decor view is the search root, so every id below must be inside the
        // activity's content when this runs.
        this(target, target.getWindow().getDecorView());
    }

    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;

        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.menu = Utils.findRequiredViewAsType(source, R.id.menu, "field 'menu'", ImageView.class);
        target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
        target.video = Utils.findRequiredViewAsType(source, R.id.video, "field 'video'", TextureView.class);
        target.survey = Utils.findRequiredViewAsType(source, R.id.survey, "field 'survey'", LinearLayout.class);
        // The survey and setting entries are bound as plain View, so no class check is made and
        // any widget type fits.
        target.survey1 = Utils.findRequiredView(source, R.id.survey1, "field 'survey1'");
        target.survey2 = Utils.findRequiredView(source, R.id.survey2, "field 'survey2'");
        target.survey3 = Utils.findRequiredView(source, R.id.survey3, "field 'survey3'");
        target.survey4 = Utils.findRequiredView(source, R.id.survey4, "field 'survey4'");
        target.survey5 = Utils.findRequiredView(source, R.id.survey5, "field 'survey5'");
        target.thank = Utils.findRequiredViewAsType(source, R.id.thank, "field 'thank'", ImageView.class);
        target.setting1 = Utils.findRequiredView(source, R.id.setting1, "field 'setting1'");
        target.setting2 = Utils.findRequiredView(source, R.id.setting2, "field 'setting2'");
    }

    @Override
    public void unbind() {
        MainActivity target = this.target;
        // The target is nulled before the fields are cleared, so a second unbind call fails here
        // instead of clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.title = null;
        target.menu = null;
        target.image = null;
        target.video = null;
        target.survey = null;
        target.survey1 = null;
        target.survey2 = null;
        target.survey3 = null;
        target.survey4 = null;
        target.survey5 = null;
        target.thank = null;
        target.setting1 = null;
        target.setting2 = null;
    }
}

/*
 * Connects UpdateActivity's text field to the layout view with the id text, and clears it on
 * unbind; a second unbind throws.
 */
package net.lanbeno.survey;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class UpdateActivity_ViewBinding implements Unbinder {
  private UpdateActivity target;

  public UpdateActivity_ViewBinding(UpdateActivity target) {
    // Without an explicit source view, the lookup searches the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public UpdateActivity_ViewBinding(UpdateActivity target, View source) {
    this.target = target;

    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
  }

  @Override
  public void unbind() {
    UpdateActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text = null;
  }
}

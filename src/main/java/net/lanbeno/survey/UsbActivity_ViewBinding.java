/*
 * Looks up UsbActivity's storage label, update button, two date fields and report button in the
 * layout, and assigns them to the activity's fields. unbind() nulls those fields once; any later
 * call throws an IllegalStateException.
 */
package net.lanbeno.survey;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class UsbActivity_ViewBinding implements Unbinder {
  private UsbActivity target;

  public UsbActivity_ViewBinding(UsbActivity target) {
    // Without an explicit source view, the lookup searches the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public UsbActivity_ViewBinding(UsbActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when a view is missing or has the wrong type, so a layout
    // change shows up at bind time.
    target.storage = Utils.findRequiredViewAsType(source, R.id.storage, "field 'storage'", TextView.class);
    target.update = Utils.findRequiredViewAsType(source, R.id.update, "field 'update'", Button.class);
    target.date_start = Utils.findRequiredViewAsType(source, R.id.date_start, "field 'date_start'", EditText.class);
    target.date_end = Utils.findRequiredViewAsType(source, R.id.date_end, "field 'date_end'", EditText.class);
    target.report = Utils.findRequiredViewAsType(source, R.id.report, "field 'report'", Button.class);
  }

  @Override
  public void unbind() {
    UsbActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.storage = null;
    target.update = null;
    target.date_start = null;
    target.date_end = null;
    target.report = null;
  }
}

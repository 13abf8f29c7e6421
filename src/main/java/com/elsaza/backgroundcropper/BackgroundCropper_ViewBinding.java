/*
 * Fills the target's mImageView with the CropperView whose id is imageview when the binding is
 * built, and unbind nulls that field again. The binding can be undone only once.
 */
package com.elsaza.backgroundcropper;

import butterknife.Unbinder;
import butterknife.internal.Finder;

public class BackgroundCropper_ViewBinding<T extends BackgroundCropper> implements Unbinder {
  protected T target;

  public BackgroundCropper_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // The lookup is required, so a layout without this id fails here rather than leaving the field
    // null.
    target.mImageView = finder.findRequiredViewAsType(source, R.id.imageview, "field 'mImageView'", CropperView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mImageView = null;

    // Dropping the target makes a second unbind fail at the null check above.
    this.target = null;
  }
}

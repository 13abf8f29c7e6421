/*
 * Butter Knife binder for BackgroundCropper: each bind call makes a new
 * BackgroundCropper_ViewBinding, which fills in the target's views right away.
 */
package com.elsaza.backgroundcropper;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class BackgroundCropper_ViewBinder
    implements ViewBinder<BackgroundCropper> {
  @Override
  public Unbinder bind(Finder finder, BackgroundCropper target, Object source) {
    return new BackgroundCropper_ViewBinding<>(target, finder, source);
  }
}

/*
 * Holds the views and view model for a route filter layout binding. The constructor passes the
 * binding component, root view and local field count to ViewDataBinding and keeps nine Switch
 * references. Attaching a RouteFilter is left to subclasses through setViewModel.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.crag.core.filter.RouteFilter;

public abstract class RouteFilterBindingBase extends ViewDataBinding {


  /**
   * Not assigned by the constructor, so it stays null until something sets it.
   */
  public RouteFilter viewModel;
  public final Switch sectorSwitch;
  public final Switch genreSwitch;
  public final Switch gradeSwitch;
  public final Switch holdsSwitch;
  public final Switch styleSwitch;
  public final Switch steepnessSwitch;
  public final Switch otherSwitch;
  public final Switch routeSetterSwitch;
  public final Switch settingYearSwitch;
  /**
   * Of the view arguments, only the Switches are stored, and the holdSwitch argument is kept as
   * holdsSwitch.
   */
  public RouteFilterBindingBase(Object bindingComponent, View view,
      int localFieldCount, TextView errorText, TextView beta, TextView collapseButton,
      TextView titleText, Switch sectorSwitch, Switch genreSwitch, Switch gradeSwitch,
      Switch holdSwitch, Switch styleSwitch, Switch steepnessSwitch, Switch otherSwitch,
      Switch routeSetterSwitch, Switch settingYearSwitch, View infoHeader) {
    super(bindingComponent, view, localFieldCount);
    this.sectorSwitch = sectorSwitch;
    this.genreSwitch = genreSwitch;
    this.gradeSwitch = gradeSwitch;
    this.holdsSwitch = holdSwitch;
    this.styleSwitch = styleSwitch;
    this.steepnessSwitch = steepnessSwitch;
    this.otherSwitch = otherSwitch;
    this.routeSetterSwitch = routeSetterSwitch;
    this.settingYearSwitch = settingYearSwitch;
  }
  public abstract void setViewModel(RouteFilter viewModel);
}

/*
 * Resolves a layout resource id and its inflated root view to the data-binding class that wraps
 * that view. A static table turns each of twelve layout ids into a small index. The single-view
 * getDataBinder switches on that index, checks the root view's tag against the expected
 * "layout/<name>_0" string and builds the matching binding with the given component. Layouts
 * outside the table fall through to null. collectDependencies hands the base-adapters mapper to
 * the data-binding runtime so it can query that mapper too. The table is filled once in the static
 * block, before any lookup can run.
 */
package app.crag;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.library.baseAdapters.DataBinderMapperImpl;

import com.sollevik.sollevik.R;

import app.ui.binding.AddTeamBindingImpl;
import app.ui.binding.ClimbersListBinding;
import app.ui.binding.CragDetailsBindingImpl;
import app.ui.binding.CragPublishBindingImpl;
import app.ui.binding.EditProfileBinding;
import app.ui.binding.OnboardingGradingSystemsBindingImpl;
import app.ui.binding.PrivacySettingsBindingImpl;
import app.ui.binding.RouteFilterBindingImpl;
import app.ui.binding.SectorDetailBinding;
import app.ui.binding.SectorPhotosBinding;
import app.ui.binding.SelectTeamFragmentBindingImpl;
import app.ui.binding.SwitchSettingsBinding;

import java.util.ArrayList;
import java.util.List;

public class AppDataBinderMapper extends DataBinderMapper {

  /**
   * Keys are layout resource ids and values are the case numbers 1 to 12 used in getDataBinder.
   * SparseIntArray.get yields 0 for an absent key, so 0 means "not handled here". Any new entry
   * needs a positive value and a matching switch case.
   */
  public static final SparseIntArray layoutIds = new SparseIntArray(12);

  static {
    layoutIds.put(R.layout.activity_add_crag, 1);
    layoutIds.put(R.layout.activity_add_route, 2);
    layoutIds.put(R.layout.activity_filter, 3);
    layoutIds.put(R.layout.activity_sector_form, 4);
    layoutIds.put(R.layout.activity_settings, 5);
    layoutIds.put(R.layout.activity_topo_form, 6);
    layoutIds.put(R.layout.fragment_add_member, 7);
    layoutIds.put(R.layout.fragment_add_team, 8);
    layoutIds.put(R.layout.fragment_onboarding_grading_systems, 9);
    layoutIds.put(R.layout.fragment_privacy_settings, 10);
    layoutIds.put(R.layout.fragment_publish, 11);
    layoutIds.put(R.layout.fragment_select_team, 12);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // Example: R.layout.activity_filter gives index 3, its root tag must then be
    // "layout/activity_filter_0", and a SwitchSettingsBinding is built. An id not in the table
    // gives 0 and goes straight to the null return.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout whose root carries no tag cannot be matched to a binding, so this fails
      // with a RuntimeException instead of returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only the exact tag string for its layout, with suffix _0. Any other
      // value throws IllegalArgumentException naming the received tag, so a view inflated from a
      // different layout is never wrapped by the wrong binding.
      switch(localizedLayoutId) {
        case  1: {
          if("layout/activity_add_crag_0".equals(tag)) {
            return new CragDetailsBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_add_crag is invalid. Received: " + tag);
        }
        case  2: {
          if("layout/activity_add_route_0".equals(tag)) {
            return new RouteFilterBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_add_route is invalid. Received: " + tag);
        }
        case  3: {
          if("layout/activity_filter_0".equals(tag)) {
            return new SwitchSettingsBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_filter is invalid. Received: " + tag);
        }
        case  4: {
          if("layout/activity_sector_form_0".equals(tag)) {
            return new SectorDetailBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_sector_form is invalid. Received: " + tag);
        }
        case  5: {
          if("layout/activity_settings_0".equals(tag)) {
            return new EditProfileBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_settings is invalid. Received: " + tag);
        }
        case  6: {
          if("layout/activity_topo_form_0".equals(tag)) {
            return new SectorPhotosBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_topo_form is invalid. Received: " + tag);
        }
        case  7: {
          if("layout/fragment_add_member_0".equals(tag)) {
            return new ClimbersListBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_add_member is invalid. Received: " + tag);
        }
        case  8: {
          if("layout/fragment_add_team_0".equals(tag)) {
            return new AddTeamBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_add_team is invalid. Received: " + tag);
        }
        case  9: {
          if("layout/fragment_onboarding_grading_systems_0".equals(tag)) {
            return new OnboardingGradingSystemsBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_onboarding_grading_systems is invalid. Received: " + tag);
        }
        case  10: {
          if("layout/fragment_privacy_settings_0".equals(tag)) {
            return new PrivacySettingsBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_privacy_settings is invalid. Received: " + tag);
        }
        case  11: {
          if("layout/fragment_publish_0".equals(tag)) {
            return new CragPublishBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_publish is invalid. Received: " + tag);
        }
        case  12: {
          if("layout/fragment_select_team_0".equals(tag)) {
            return new SelectTeamFragmentBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_select_team is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout ids that are absent from layoutIds.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    // A null or empty array yields null before the table is consulted.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked. A known layout whose first view is untagged throws,
      // as in the single-view overload.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }
}

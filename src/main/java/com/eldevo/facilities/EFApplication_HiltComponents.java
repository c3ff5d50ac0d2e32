/*
 * Declares the dependency-injection component tree for the application: a singleton root component
 * with nested subcomponents for retained activity state, activities, fragments, views, views
 * inside fragments, and services. Each parent reaches a child through a module that names the
 * child as a subcomponent and binds the child's Builder to the matching library builder type. The
 * library's component managers then fetch that builder through an entry-point interface the parent
 * implements. Control runs from ApplicationC to ActivityRetainedC to ActivityC, then to FragmentC
 * or ViewC, with FragmentC leading to ViewWithFragmentC, and separately from ApplicationC to
 * ServiceC. Bindings in a parent are visible to all of its descendants, so the component that
 * installs a module decides both the lifetime of its bindings and who can inject them.
 */
package com.eldevo.facilities;

import androidx.hilt.lifecycle.ViewModelFactoryModules;

import com.eldevo.facilities.screens.before_logout.BeforeLogoutActivity_GeneratedInjector;
import com.eldevo.facilities.screens.before_logout.BeforeLogoutViewModel_HiltModule;
import com.eldevo.facilities.screens.contact.ContactActivity_GeneratedInjector;
import com.eldevo.facilities.screens.contact.ContactViewModel_HiltModule;
import com.eldevo.facilities.screens.feedback.FeedbackViewModel_HiltModule;
import com.eldevo.facilities.screens.feedback.NewFeedbackActivity_GeneratedInjector;
import com.eldevo.facilities.screens.filters.newfilters.NewFiltersActivity_GeneratedInjector;
import com.eldevo.facilities.screens.filters.newfilters.NewFiltersViewModel_HiltModule;
import com.eldevo.facilities.screens.inspection_redesign.fragments.location_details.InspectionLocationDetailsActivity_GeneratedInjector;
import com.eldevo.facilities.screens.inspection_redesign.fragments.location_details.LocationDetailViewModel_HiltModule;
import com.eldevo.facilities.screens.inspection_redesign.problemdetails.mvvm.InspectionProblemDetailsActivity_GeneratedInjector;
import com.eldevo.facilities.screens.inspection_redesign.problemdetails.mvvm.InspectionProblemDetailsViewModel_HiltModule;
import com.eldevo.facilities.screens.inspection_redesign.residentlist.di.SignatureListModule;
import com.eldevo.facilities.screens.inspection_redesign.residentlist.view.ResidentSignatureListActivity_GeneratedInjector;
import com.eldevo.facilities.screens.inspection_redesign.residentlist.viewmodel.ResidentSignatureListViewModel_HiltModule;
import com.eldevo.facilities.screens.inspection_redesign.signature.InspectionSignatureActivity_GeneratedInjector;
import com.eldevo.facilities.screens.inspection_redesign.signature.di.SignatureModule;
import com.eldevo.facilities.screens.inspection_redesign.signature.viewmodel.InspectionSignatureViewModel_HiltModule;
import com.eldevo.facilities.screens.labor.add.AddLaborActivity_GeneratedInjector;
import com.eldevo.facilities.screens.labor.add.AddLaborViewModel_HiltModule;
import com.eldevo.facilities.screens.labor.list.LaborListActivity_GeneratedInjector;
import com.eldevo.facilities.screens.labor.list.LaborListViewModel_HiltModule;
import com.eldevo.facilities.screens.login.LoginViewModel_HiltModule;
import com.eldevo.facilities.screens.login.NewLoginActivity_GeneratedInjector;
import com.eldevo.facilities.screens.material.addeditmaterial.AddEditMaterialActivity_GeneratedInjector;
import com.eldevo.facilities.screens.material.addeditmaterial.AddEditMaterialViewModel_HiltModule;
import com.eldevo.facilities.screens.material.searchmaterial.SearchMaterialActivity_GeneratedInjector;
import com.eldevo.facilities.screens.material.searchmaterial.SearchMaterialViewModel_HiltModule;
import com.eldevo.facilities.screens.property_loading.PropertyLoadingViewModel_HiltModule;
import com.eldevo.facilities.screens.saml_login.SamlLoginViewModel_HiltModule;
import com.eldevo.facilities.screens.saml_login.SamlLoginWebViewActivity_GeneratedInjector;
import com.eldevo.facilities.screens.splash.SplashActivity_GeneratedInjector;
import com.eldevo.facilities.screens.splash.SplashViewModel_HiltModule;
import com.eldevo.facilities.screens.tutorial.TutorialActivity_GeneratedInjector;
import com.eldevo.facilities.screens.tutorial.TutorialViewModel_HiltModule;
import com.eldevo.facilities.ui.bottomsheet.EFPropertyBuildingBottomFragmentDialog_GeneratedInjector;

import dagger.Binds;
import dagger.Component;
import dagger.Module;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ApplicationComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

public final class EFApplication_HiltComponents {
  /**
   * The private constructor keeps the holder from being instantiated; only its nested types are
   * ever used.
   */
  private EFApplication_HiltComponents() {
  }

  @Singleton
  @Component(
      modules = {
          ApplicationContextModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class,
          SignatureListModule.class,
          SignatureModule.class
      }
  )
  public static abstract class ApplicationC implements EFApplication_GeneratedInjector,
      ApplicationComponent, HiltWrapper_ActivityRetainedComponentManager_LifecycleComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint, GeneratedComponent {
  }

  /**
   * Leaf subcomponent for views tied to a fragment, built from FragmentC. It installs no modules
   * of its own, so it only resolves bindings inherited from FragmentC and its ancestors.
   */
  @Subcomponent
  public static abstract class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * Leaf subcomponent for views hosted directly by an activity, with ActivityC as its parent. It
   * has no own modules, so everything it provides comes from the activity chain.
   */
  @Subcomponent
  public static abstract class ViewC implements ViewComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Direct child of ApplicationC, so services see application-level bindings but nothing installed
   * in the activity branch.
   */
  @Subcomponent
  public static abstract class ServiceC implements ServiceComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * Fragment-level subcomponent under ActivityC. It adds the fragment view-model factory modules
   * and the builder module that makes ViewWithFragmentC its child. That child's builder is reached
   * through ViewWithFragmentComponentBuilderEntryPoint. The bottom-sheet dialog is the only
   * fragment given an inject method here.
   */
  @Subcomponent(
      modules = {
          DefaultViewModelFactories.FragmentModule.class,
          ViewWithFragmentCBuilderModule.class,
          ViewModelFactoryModules.FragmentModule.class
      }
  )
  public static abstract class FragmentC implements EFPropertyBuildingBottomFragmentDialog_GeneratedInjector,
      FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint, ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Subcomponent that outlives an activity's configuration changes. Every ViewModel module is
   * installed here rather than in ActivityC, so view-model bindings survive activity recreation
   * and are inherited by ActivityC and everything below it. ActivityC's builder is exposed through
   * ActivityComponentBuilderEntryPoint.
   */
  @Subcomponent(
      modules = {
          AddEditMaterialViewModel_HiltModule.class,
          AddLaborViewModel_HiltModule.class,
          BeforeLogoutViewModel_HiltModule.class,
          ContactViewModel_HiltModule.class,
          ActivityCBuilderModule.class,
          FeedbackViewModel_HiltModule.class,
          InspectionProblemDetailsViewModel_HiltModule.class,
          InspectionSignatureViewModel_HiltModule.class,
          LaborListViewModel_HiltModule.class,
          LocationDetailViewModel_HiltModule.class,
          LoginViewModel_HiltModule.class,
          NewFiltersViewModel_HiltModule.class,
          PropertyLoadingViewModel_HiltModule.class,
          ResidentSignatureListViewModel_HiltModule.class,
          SamlLoginViewModel_HiltModule.class,
          SearchMaterialViewModel_HiltModule.class,
          SplashViewModel_HiltModule.class,
          TutorialViewModel_HiltModule.class
      }
  )
  public static abstract class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Activity-level subcomponent, child of ActivityRetainedC. Each listed _GeneratedInjector
   * interface adds an inject method for one activity type, so an activity missing from this list
   * cannot be injected by this component. The modules add the activity view-model factories and
   * make FragmentC and ViewC its children.
   */
  @Subcomponent(
      modules = {
          DefaultViewModelFactories.ActivityModule.class,
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class,
          HiltWrapper_ActivityModule.class,
          ViewModelFactoryModules.ActivityModule.class
      }
  )
  public static abstract class ActivityC implements BeforeLogoutActivity_GeneratedInjector,
      ContactActivity_GeneratedInjector, NewFeedbackActivity_GeneratedInjector, 
      NewFiltersActivity_GeneratedInjector, InspectionLocationDetailsActivity_GeneratedInjector, 
      InspectionProblemDetailsActivity_GeneratedInjector, ResidentSignatureListActivity_GeneratedInjector, 
      InspectionSignatureActivity_GeneratedInjector, AddLaborActivity_GeneratedInjector, 
      LaborListActivity_GeneratedInjector, NewLoginActivity_GeneratedInjector, 
      AddEditMaterialActivity_GeneratedInjector, SearchMaterialActivity_GeneratedInjector, 
      SamlLoginWebViewActivity_GeneratedInjector, SplashActivity_GeneratedInjector, 
      TutorialActivity_GeneratedInjector, ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent{
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Naming ActivityC in subcomponents makes its Builder injectable wherever this module is
   * installed, here in ActivityRetainedC. The five builder modules below follow the same pattern.
   */
  @Module(
      subcomponents = ActivityC.class
  )
  interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  @Module(
      subcomponents = ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    /**
     * Installed in ApplicationC, which makes the root the place where retained-activity components
     * are built.
     */
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  @Module(
      subcomponents = FragmentC.class
  )
  interface FragmentCBuilderModule {
    /**
     * Installed in ActivityC, so each fragment component is a child of its activity's component.
     */
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  @Module(
      subcomponents = ServiceC.class
  )
  interface ServiceCBuilderModule {
    /**
     * Installed in ApplicationC.
     */
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  @Module(
      subcomponents = ViewC.class
  )
  interface ViewCBuilderModule {
    /**
     * Installed in ActivityC.
     */
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  @Module(
      subcomponents = ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    /**
     * Installed in FragmentC, so views created with a fragment sit below that fragment's
     * component.
     */
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }
}

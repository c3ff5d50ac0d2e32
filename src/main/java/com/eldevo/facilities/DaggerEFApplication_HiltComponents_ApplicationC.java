/*
 * Builds the application's object graph. A Builder takes an ApplicationContextModule and creates
 * one root component, and that root hands out child components for each activity, fragment, view
 * and service. Application-wide objects live in volatile fields: the lifecycle listener, the
 * network callback, NetworkHelper and the splash and tutorial repositories. Each is created once,
 * on first request, under double-checked locking. Each activity component gathers providers of
 * ViewModel assisted factories into a map keyed by ViewModel class name, then combines that map
 * with the activity or fragment and the Application into a ViewModelProvider.Factory. Two
 * SwitchingProvider classes turn a small integer id into one getter call, so every lazily created
 * provider field holds only an id.
 */
package com.eldevo.facilities;

import android.app.Activity;
import android.app.Service;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.hilt.lifecycle.ViewModelAssistedFactory;
import androidx.hilt.lifecycle.ViewModelFactoryModules_ActivityModule_ProvideFactoryFactory;
import androidx.hilt.lifecycle.ViewModelFactoryModules_FragmentModule_ProvideFactoryFactory;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.eldevo.facilities.models.UpdatedAssignedToUserDao;
import com.eldevo.facilities.models.inspections.UpdateInspectionDao;
import com.eldevo.facilities.models.unit.UpdatedUnitsDao;
import com.eldevo.facilities.network.AppNetworkCallBack;
import com.eldevo.facilities.screens.before_logout.BeforeLogoutActivity;
import com.eldevo.facilities.screens.before_logout.BeforeLogoutViewModel_AssistedFactory;
import com.eldevo.facilities.screens.before_logout.BeforeLogoutViewModel_AssistedFactory_Factory;
import com.eldevo.facilities.screens.contact.ContactActivity;
import com.eldevo.facilities.screens.contact.ContactRepository;
import com.eldevo.facilities.screens.contact.ContactViewModel_AssistedFactory;
import com.eldevo.facilities.screens.contact.ContactViewModel_AssistedFactory_Factory;
import com.eldevo.facilities.screens.feedback.FeedbackRepository;
import com.eldevo.facilities.screens.feedback.FeedbackViewModel_AssistedFactory;
import com.eldevo.facilities.screens.feedback.FeedbackViewModel_AssistedFactory_Factory;
import com.eldevo.facilities.screens.feedback.NewFeedbackActivity;
import com.eldevo.facilities.screens.filters.newfilters.NewFiltersActivity;
import com.eldevo.facilities.screens.filters.newfilters.NewFiltersRepository;
import com.eldevo.facilities.screens.filters.newfilters.NewFiltersViewModel_AssistedFactory;
import com.eldevo.facilities.screens.filters.newfilters.NewFiltersViewModel_AssistedFactory_Factory;
import com.eldevo.facilities.screens.inspection_redesign.fragments.location_details.InspectionLocationDetailsActivity;
import com.eldevo.facilities.screens.inspection_redesign.fragments.location_details.LocationDetailRepository;
import com.eldevo.facilities.screens.inspection_redesign.fragments.location_details.LocationDetailViewModel_AssistedFactory;
import com.eldevo.facilities.screens.inspection_redesign.fragments.location_details.LocationDetailViewModel_AssistedFactory_Factory;
import com.eldevo.facilities.screens.inspection_redesign.problemdetails.mvvm.InspectionProblemDetailsActivity;
import com.eldevo.facilities.screens.inspection_redesign.problemdetails.mvvm.InspectionProblemDetailsRepository;
import com.eldevo.facilities.screens.inspection_redesign.problemdetails.mvvm.InspectionProblemDetailsViewModel_AssistedFactory;
import com.eldevo.facilities.screens.inspection_redesign.problemdetails.mvvm.InspectionProblemDetailsViewModel_AssistedFactory_Factory;
import com.eldevo.facilities.screens.inspection_redesign.residentlist.di.SignatureListModule;
import com.eldevo.facilities.screens.inspection_redesign.residentlist.di.SignatureListModule_ProvideAPIBuilderFactory;
import com.eldevo.facilities.screens.inspection_redesign.residentlist.di.SignatureListModule_ProvideAssignedUserDaoFactory;
import com.eldevo.facilities.screens.inspection_redesign.residentlist.di.SignatureListModule_ProvideInspectionDaoFactory;
import com.eldevo.facilities.screens.inspection_redesign.residentlist.di.SignatureListModule_ProvideUnitDaoFactory;
import com.eldevo.facilities.screens.inspection_redesign.residentlist.repository.ResidentSignatureListRepository;
import com.eldevo.facilities.screens.inspection_redesign.residentlist.view.ResidentSignatureListActivity;
import com.eldevo.facilities.screens.inspection_redesign.residentlist.viewmodel.ResidentSignatureListViewModel_AssistedFactory;
import com.eldevo.facilities.screens.inspection_redesign.residentlist.viewmodel.ResidentSignatureListViewModel_AssistedFactory_Factory;
import com.eldevo.facilities.screens.inspection_redesign.signature.InspectionSignatureActivity;
import com.eldevo.facilities.screens.inspection_redesign.signature.di.SignatureModule;
import com.eldevo.facilities.screens.inspection_redesign.signature.repository.DatabaseRepository;
import com.eldevo.facilities.screens.inspection_redesign.signature.repository.InspectionSignatureRepository;
import com.eldevo.facilities.screens.inspection_redesign.signature.repository.RemoteRepository;
import com.eldevo.facilities.screens.inspection_redesign.signature.viewmodel.InspectionSignatureViewModel_AssistedFactory;
import com.eldevo.facilities.screens.inspection_redesign.signature.viewmodel.InspectionSignatureViewModel_AssistedFactory_Factory;
import com.eldevo.facilities.screens.labor.LaborRepository;
import com.eldevo.facilities.screens.labor.add.AddLaborActivity;
import com.eldevo.facilities.screens.labor.add.AddLaborViewModel_AssistedFactory;
import com.eldevo.facilities.screens.labor.add.AddLaborViewModel_AssistedFactory_Factory;
import com.eldevo.facilities.screens.labor.list.LaborListActivity;
import com.eldevo.facilities.screens.labor.list.LaborListViewModel_AssistedFactory;
import com.eldevo.facilities.screens.labor.list.LaborListViewModel_AssistedFactory_Factory;
import com.eldevo.facilities.screens.login.LoginRepository;
import com.eldevo.facilities.screens.login.LoginViewModel_AssistedFactory;
import com.eldevo.facilities.screens.login.LoginViewModel_AssistedFactory_Factory;
import com.eldevo.facilities.screens.login.NewLoginActivity;
import com.eldevo.facilities.screens.material.addeditmaterial.AddEditMaterialActivity;
import com.eldevo.facilities.screens.material.addeditmaterial.AddEditMaterialRepository;
import com.eldevo.facilities.screens.material.addeditmaterial.AddEditMaterialViewModel_AssistedFactory;
import com.eldevo.facilities.screens.material.addeditmaterial.AddEditMaterialViewModel_AssistedFactory_Factory;
import com.eldevo.facilities.screens.material.searchmaterial.SearchMaterialActivity;
import com.eldevo.facilities.screens.material.searchmaterial.SearchMaterialRepository;
import com.eldevo.facilities.screens.material.searchmaterial.SearchMaterialViewModel_AssistedFactory;
import com.eldevo.facilities.screens.material.searchmaterial.SearchMaterialViewModel_AssistedFactory_Factory;
import com.eldevo.facilities.screens.property_loading.PropertyLoadingViewModel_AssistedFactory;
import com.eldevo.facilities.screens.property_loading.PropertyLoadingViewModel_AssistedFactory_Factory;
import com.eldevo.facilities.screens.saml_login.SamlLoginViewModel_AssistedFactory;
import com.eldevo.facilities.screens.saml_login.SamlLoginViewModel_AssistedFactory_Factory;
import com.eldevo.facilities.screens.saml_login.SamlLoginWebViewActivity;
import com.eldevo.facilities.screens.splash.SplashActivity;
import com.eldevo.facilities.screens.splash.SplashRepository;
import com.eldevo.facilities.screens.splash.SplashViewModel_AssistedFactory;
import com.eldevo.facilities.screens.splash.SplashViewModel_AssistedFactory_Factory;
import com.eldevo.facilities.screens.tutorial.TutorialActivity;
import com.eldevo.facilities.screens.tutorial.TutorialRepository;
import com.eldevo.facilities.screens.tutorial.TutorialViewModel_AssistedFactory;
import com.eldevo.facilities.screens.tutorial.TutorialViewModel_AssistedFactory_Factory;
import com.eldevo.facilities.ui.bottomsheet.EFPropertyBuildingBottomFragmentDialog;
import com.eldevo.facilities.utils.NetworkHelper;

import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.MapBuilder;
import dagger.internal.MemoizedSentinel;
import dagger.internal.Preconditions;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

/**
 * Root component for the whole process. Its nested builders and component classes are inner, not
 * static, so they can call this instance's private getters and share its singletons. A second root
 * built from another Builder gets its own separate set of singletons.
 */
public final class DaggerEFApplication_HiltComponents_ApplicationC extends EFApplication_HiltComponents.ApplicationC {
  /**
   * Source of the application Context and the Application. NetworkHelper and every ViewModel
   * factory read it through the static module factory calls, so it must be non-null, which
   * Builder.build enforces.
   */
  private final ApplicationContextModule applicationContextModule;

  /**
   * Holds a MemoizedSentinel until the first getAppLifecycleListener call and the single
   * AppLifecycleListener after it. The type is Object so one field can hold either. It is volatile
   * so that a thread reading it outside the lock sees a fully built listener.
   */
  private volatile Object appLifecycleListener = new MemoizedSentinel();

  /**
   * Same sentinel-then-instance life cycle as the listener field, for the one AppNetworkCallBack
   * injected into the application.
   */
  private volatile Object appNetworkCallBack = new MemoizedSentinel();

  /**
   * Same life cycle for the one NetworkHelper. Every LaborRepository any activity creates receives
   * this instance.
   */
  private volatile Object networkHelper = new MemoizedSentinel();

  /**
   * Same life cycle for the application-wide SplashRepository that SplashViewModel factories draw
   * from.
   */
  private volatile Object splashRepository = new MemoizedSentinel();

  /**
   * Starts null and is filled by getSplashRepositoryProvider with an outer SwitchingProvider of id
   * 0. It is set without a lock, which works because any copy of that provider returns the same
   * locked singleton.
   */
  private volatile Provider<SplashRepository> splashRepositoryProvider;

  /**
   * Same sentinel-then-instance life cycle for the one TutorialRepository shared by all
   * TutorialViewModel factories.
   */
  private volatile Object tutorialRepository = new MemoizedSentinel();

  /**
   * Lazily filled with an outer SwitchingProvider of id 1, following the same pattern as
   * splashRepositoryProvider.
   */
  private volatile Provider<TutorialRepository> tutorialRepositoryProvider;

  /**
   * Reached only from Builder.build, which has already confirmed that the module was supplied. No
   * singletons are created here; each is built on its first request.
   */
  private DaggerEFApplication_HiltComponents_ApplicationC(
      ApplicationContextModule applicationContextModuleParam) {
    this.applicationContextModule = applicationContextModuleParam;

  }

  /**
   * Starting point for creating the root. Call applicationContextModule on the result before
   * build, or build throws.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Returns the one AppLifecycleListener. The first call creates it under a lock on this field's
   * own sentinel, and later calls return it after one volatile read with no lock.
   */
  private AppLifecycleListener getAppLifecycleListener() {
    // Reads the volatile field once into a local, so the common path after creation costs a single
    // read.
    Object local = appLifecycleListener;
    if (local instanceof MemoizedSentinel) {
      // Locks on the sentinel object itself. Each field has its own sentinel, so creating one
      // singleton never blocks the creation of another.
      synchronized (local) {
        // Re-reads inside the lock because another thread may have finished creating the listener
        // while this one waited. Without the second check, two listeners could be created and both
        // handed out.
        local = appLifecycleListener;
        if (local instanceof MemoizedSentinel) {
          local = new AppLifecycleListener();
          // DoubleCheck.reentrantCheck returns the new object when the field still holds the
          // sentinel. If a recursive call during construction already stored a different instance,
          // it throws IllegalStateException instead of silently replacing that instance.
          appLifecycleListener = DoubleCheck.reentrantCheck(appLifecycleListener, local);
        }
      }
    }
    // The cast always holds here because the field only ever contains the sentinel or an
    // AppLifecycleListener, and the sentinel case was replaced above.
    return (AppLifecycleListener) local;
  }

  /**
   * Returns the single AppNetworkCallBack, using the same double-checked locking as
   * getAppLifecycleListener.
   */
  private AppNetworkCallBack getAppNetworkCallBack() {
    Object local = appNetworkCallBack;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = appNetworkCallBack;
        if (local instanceof MemoizedSentinel) {
          local = new AppNetworkCallBack();
          appNetworkCallBack = DoubleCheck.reentrantCheck(appNetworkCallBack, local);
        }
      }
    }
    return (AppNetworkCallBack) local;
  }

  /**
   * Returns the single NetworkHelper, built with the application Context taken from
   * applicationContextModule. The labor screens of every activity share this one object.
   */
  private NetworkHelper getNetworkHelper() {
    Object local = networkHelper;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = networkHelper;
        if (local instanceof MemoizedSentinel) {
          // The Context lookup happens only on first creation, so a module that cannot supply a
          // Context fails here, not when the root is built.
          local = new NetworkHelper(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
          networkHelper = DoubleCheck.reentrantCheck(networkHelper, local);
        }
      }
    }
    return (NetworkHelper) local;
  }

  /**
   * Returns the single SplashRepository, created on first request under this field's own lock.
   */
  private SplashRepository getSplashRepository() {
    Object local = splashRepository;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = splashRepository;
        if (local instanceof MemoizedSentinel) {
          local = new SplashRepository();
          splashRepository = DoubleCheck.reentrantCheck(splashRepository, local);
        }
      }
    }
    return (SplashRepository) local;
  }

  /**
   * Lazily creates the provider without locking. A race can store two SwitchingProvider(0)
   * objects, but they behave identically: each holds only its id, and both delegate to the locked
   * getSplashRepository, so only one repository ever exists.
   */
  private Provider<SplashRepository> getSplashRepositoryProvider() {
    Object provider = splashRepositoryProvider;
    if (provider == null  ) {
      // Id 0 selects case 0 of the outer SwitchingProvider at the end of this class. The inner
      // SwitchingProvider in ActivityCImpl numbers its own cases separately.
      provider = new SwitchingProvider<>(0);
      splashRepositoryProvider = (Provider<SplashRepository>) provider;
    }
    return (Provider<SplashRepository>) provider;
  }

  /**
   * Returns the single TutorialRepository, created on first request with the same locking as the
   * other singletons.
   */
  private TutorialRepository getTutorialRepository() {
    Object local = tutorialRepository;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = tutorialRepository;
        if (local instanceof MemoizedSentinel) {
          local = new TutorialRepository();
          tutorialRepository = DoubleCheck.reentrantCheck(tutorialRepository, local);
        }
      }
    }
    return (TutorialRepository) local;
  }

  /**
   * Lazily creates the outer SwitchingProvider(1), whose get returns getTutorialRepository.
   * Duplicates from a race are interchangeable.
   */
  private Provider<TutorialRepository> getTutorialRepositoryProvider() {
    Object provider = tutorialRepositoryProvider;
    if (provider == null  ) {
      provider = new SwitchingProvider<>(1);
      tutorialRepositoryProvider = (Provider<TutorialRepository>) provider;
    }
    return (Provider<TutorialRepository>) provider;
  }

  /**
   * Called with the application instance to fill its injected fields. The work happens in
   * injectEFApplication2.
   */
  @Override
  public void injectEFApplication(EFApplication eFApplication) {
    injectEFApplication2(eFApplication);
  }

  /**
   * Returns a new builder on each call. The retained component it builds holds no state of its
   * own.
   */
  @Override
  public ActivityRetainedComponentBuilder retainedComponentBuilder() {
    return new ActivityRetainedCBuilder();
  }

  /**
   * Returns a new service builder on each call. A Service must be set on it before build.
   */
  @Override
  public ServiceComponentBuilder serviceComponentBuilder() {
    return new ServiceCBuilder();
  }

  /**
   * Sets the listener and the network callback on the application. Both come from the singleton
   * getters, so injecting twice hands over the same two objects, not fresh ones.
   */
  private EFApplication injectEFApplication2(EFApplication instance) {
    EFApplication_MembersInjector.injectAppLifecycleListener(instance, getAppLifecycleListener());
    EFApplication_MembersInjector.injectAppNetworkCallBack(instance, getAppNetworkCallBack());
    return instance;
  }

  /**
   * Collects the modules needed to create the root. Only applicationContextModule is required; the
   * other two setters accept a module but keep nothing.
   */
  public static final class Builder {
    private ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    /**
     * Fails with NullPointerException as soon as null is passed, not later at build. The last
     * non-null module passed wins.
     */
    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    /** @deprecated This module is declared, but an instance is not used in the component. */
    @Deprecated
    public Builder signatureListModule(SignatureListModule signatureListModule) {
      // The module is null-checked and then dropped. The signature-list bindings are reached
      // through static factory methods, so no instance of the module is ever needed.
      Preconditions.checkNotNull(signatureListModule);
      return this;
    }

    /** @deprecated This module is declared, but an instance is not used in the component. */
    @Deprecated
    public Builder signatureModule(SignatureModule signatureModule) {
      // Same as signatureListModule: a null argument throws, and a non-null one is ignored.
      Preconditions.checkNotNull(signatureModule);
      return this;
    }

    /**
     * Each call creates a new, independent root with its own singletons. Building twice therefore
     * yields two NetworkHelpers, two splash repositories and so on.
     */
    public EFApplication_HiltComponents.ApplicationC build() {
      // Throws IllegalStateException naming ApplicationContextModule if applicationContextModule
      // was never called.
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      return new DaggerEFApplication_HiltComponents_ApplicationC(applicationContextModule);
    }
  }

  /**
   * Builder for the activity-retained level. It needs no input.
   */
  private final class ActivityRetainedCBuilder implements EFApplication_HiltComponents.ActivityRetainedC.Builder {
    @Override
    public EFApplication_HiltComponents.ActivityRetainedC build() {
      // A new retained component is created on each build, and it keeps no cached objects.
      return new ActivityRetainedCImpl();
    }
  }

  /**
   * Builds a service component. The Service passed in must be non-null, and build fails if none
   * was given.
   */
  private final class ServiceCBuilder implements EFApplication_HiltComponents.ServiceC.Builder {
    private Service service;

    @Override
    public ServiceCBuilder service(Service service) {
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public EFApplication_HiltComponents.ServiceC build() {
      // Throws IllegalStateException if service was never called on this builder.
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl(service);
    }
  }

  /**
   * Retained level between the root and each activity. It only produces activity builders and owns
   * no bindings.
   */
  private final class ActivityRetainedCImpl extends EFApplication_HiltComponents.ActivityRetainedC {
    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      // Every call gives a new builder, so each activity gets its own ActivityCImpl with its own
      // provider fields.
      return new ActivityCBuilder();
    }
  }

  /**
   * Collects the Activity for one activity component. The Activity is kept because the ViewModel
   * factory needs it as its owner.
   */
  private final class ActivityCBuilder implements EFApplication_HiltComponents.ActivityC.Builder {
    private Activity activity;

    @Override
    public ActivityCBuilder activity(Activity activity) {
      // Rejects null at once with NullPointerException.
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public EFApplication_HiltComponents.ActivityC build() {
      // Throws IllegalStateException if activity was never set, so ActivityCImpl never holds a
      // null activity.
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(activity);
    }
  }

  /**
   * Builds a view component. A non-null View must be set before build, or build throws
   * IllegalStateException.
   */
  private final class ViewCBuilder implements EFApplication_HiltComponents.ViewC.Builder {
    private View view;

    @Override
    public ViewCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public EFApplication_HiltComponents.ViewC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewCImpl(view);
    }
  }

  private final class ViewCImpl extends EFApplication_HiltComponents.ViewC {
    private ViewCImpl(View viewParam) {

    }
  }

  /**
   * One instance per activity. It holds lazily created providers for ViewModel assisted factories
   * and for the repositories they need. Bindings created here are not cached beyond the provider
   * objects, so each get on a repository or factory provider builds a new object. Only the objects
   * reached through the root's getters are shared across activities.
   */
  private final class ActivityCImpl extends EFApplication_HiltComponents.ActivityC {
    /**
     * Passed as the owner into the activity-level ViewModel factory; fragment components use their
     * own fragment instead.
     */
    private final Activity activity;

    /**
     * This and each provider field below start null and are filled on first use by their getter
     * with an inner SwitchingProvider carrying a fixed id. They are per activity component, so two
     * activities never share a provider object.
     */
    private volatile Provider<AddEditMaterialRepository> addEditMaterialRepositoryProvider;

    private volatile Provider<AddEditMaterialViewModel_AssistedFactory> addEditMaterialViewModel_AssistedFactoryProvider;

    private volatile Provider<AddLaborViewModel_AssistedFactory> addLaborViewModel_AssistedFactoryProvider;

    private volatile Provider<BeforeLogoutViewModel_AssistedFactory> beforeLogoutViewModel_AssistedFactoryProvider;

    private volatile Provider<ContactRepository> contactRepositoryProvider;

    private volatile Provider<ContactViewModel_AssistedFactory> contactViewModel_AssistedFactoryProvider;

    private volatile Provider<FeedbackRepository> feedbackRepositoryProvider;

    private volatile Provider<FeedbackViewModel_AssistedFactory> feedbackViewModel_AssistedFactoryProvider;

    private volatile Provider<InspectionProblemDetailsRepository> inspectionProblemDetailsRepositoryProvider;

    private volatile Provider<InspectionProblemDetailsViewModel_AssistedFactory> inspectionProblemDetailsViewModel_AssistedFactoryProvider;

    private volatile Provider<InspectionSignatureRepository> inspectionSignatureRepositoryProvider;

    private volatile Provider<InspectionSignatureViewModel_AssistedFactory> inspectionSignatureViewModel_AssistedFactoryProvider;

    private volatile Provider<LaborListViewModel_AssistedFactory> laborListViewModel_AssistedFactoryProvider;

    private volatile Provider<LaborRepository> laborRepositoryProvider;

    private volatile Provider<LocationDetailRepository> locationDetailRepositoryProvider;

    private volatile Provider<LocationDetailViewModel_AssistedFactory> locationDetailViewModel_AssistedFactoryProvider;

    private volatile Provider<LoginRepository> loginRepositoryProvider;

    private volatile Provider<LoginViewModel_AssistedFactory> loginViewModel_AssistedFactoryProvider;

    private volatile Provider<NewFiltersRepository> newFiltersRepositoryProvider;

    private volatile Provider<NewFiltersViewModel_AssistedFactory> newFiltersViewModel_AssistedFactoryProvider;

    private volatile Provider<PropertyLoadingViewModel_AssistedFactory> propertyLoadingViewModel_AssistedFactoryProvider;

    private volatile Provider<ResidentSignatureListRepository> residentSignatureListRepositoryProvider;

    private volatile Provider<ResidentSignatureListViewModel_AssistedFactory> residentSignatureListViewModel_AssistedFactoryProvider;

    private volatile Provider<SamlLoginViewModel_AssistedFactory> samlLoginViewModel_AssistedFactoryProvider;

    private volatile Provider<SearchMaterialRepository> searchMaterialRepositoryProvider;

    private volatile Provider<SearchMaterialViewModel_AssistedFactory> searchMaterialViewModel_AssistedFactoryProvider;

    private volatile Provider<SplashViewModel_AssistedFactory> splashViewModel_AssistedFactoryProvider;

    private volatile Provider<TutorialViewModel_AssistedFactory> tutorialViewModel_AssistedFactoryProvider;

    /**
     * Only stores the activity. No provider is created until a ViewModel factory map is requested.
     */
    private ActivityCImpl(Activity activityParam) {
      this.activity = activityParam;


    }

    /**
     * Sets no members on the activity. This method and the other empty inject methods below leave
     * each activity unchanged, so every dependency these screens use must come through the
     * ViewModel factory.
     */
    @Override
    public void injectBeforeLogoutActivity(BeforeLogoutActivity activity) {
    }

    /**
     * Builds a new factory, and with it a new 17-entry map, on every call, then wraps it in a
     * one-element immutable set.
     */
    @Override
    public Set<ViewModelProvider.Factory> getActivityViewModelFactory() {
      return Collections.singleton(getProvideFactory());
    }

    /**
     * A new fragment builder on each call. The fragments it builds use this activity component's
     * map.
     */
    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      return new FragmentCBuilder();
    }

    /**
     * A new view builder on each call. Its view components keep nothing.
     */
    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      return new ViewCBuilder();
    }

    /**
     * Returns the provider of AddEditMaterialViewModel_AssistedFactory. Id 0 selects case 0 of the
     * inner SwitchingProvider, and every getter below pairs its field with its own id in the same
     * way. The unlocked check-then-set can let two equal providers be stored, which is harmless
     * because each holds only its id.
     */
    private Provider<AddEditMaterialViewModel_AssistedFactory> getAddEditMaterialViewModelAssistedFactoryProvider(
        ) {
      Object provider = addEditMaterialViewModel_AssistedFactoryProvider;
      if (provider == null  ) {
        provider = new SwitchingProvider<>(0);
        addEditMaterialViewModel_AssistedFactoryProvider = (Provider<AddEditMaterialViewModel_AssistedFactory>) provider;
      }
      return (Provider<AddEditMaterialViewModel_AssistedFactory>) provider;
    }

    /**
     * Id 1 maps to case 1, which builds a new AddEditMaterialRepository on each get. The
     * AddEditMaterial assisted factory receives this provider, not a repository.
     */
    private Provider<AddEditMaterialRepository> getAddEditMaterialRepositoryProvider() {
      Object provider = addEditMaterialRepositoryProvider;
      if (provider == null  ) {
        provider = new SwitchingProvider<>(1);
        addEditMaterialRepositoryProvider = (Provider<AddEditMaterialRepository>) provider;
      }
      return (Provider<AddEditMaterialRepository>) provider;
    }

    /**
     * Builds a new LaborRepository on each call. It always passes the root's single NetworkHelper,
     * so labor repositories differ per request but share one network helper.
     */
    private LaborRepository getLaborRepository() {
      return new LaborRepository(DaggerEFApplication_HiltComponents_ApplicationC.this.getNetworkHelper());
    }

    /**
     * Both the labor-list and the add-labor factories receive this same provider from one activity
     * component. Each get still returns a new LaborRepository.
     */
    private Provider<LaborRepository> getLaborRepositoryProvider() {
      Object provider = laborRepositoryProvider;
      if (provider == null  ) {
        provider = new SwitchingProvider<>(3);
        laborRepositoryProvider = (Provider<LaborRepository>) provider;
      }
      return (Provider<LaborRepository>) provider;
    }

    /**
     * Id 2 maps to case 2, which calls getAddLaborViewModelAssistedFactory and so pulls in the
     * labor repository provider with id 3.
     */
    private Provider<AddLaborViewModel_AssistedFactory> getAddLaborViewModelAssistedFactoryProvider(
        ) {
      Object provider = addLaborViewModel_AssistedFactoryProvider;
      if (provider == null  ) {
        provider = new SwitchingProvider<>(2);
        addLaborViewModel_AssistedFactoryProvider = (Provider<AddLaborViewModel_AssistedFactory>) provider;
      }
      return (Provider<AddLaborViewModel_AssistedFactory>) provider;
    }

    /**
     * Id 4 maps to a factory that takes no dependencies.
     */
    private Provider<BeforeLogoutViewModel_AssistedFactory> getBeforeLogoutViewModelAssistedFactoryProvider(
        ) {
      Object provider = beforeLogoutViewModel_AssistedFactoryProvider;
      if (provider == null  ) {
        provider = new SwitchingProvider<>(4);
        beforeLogoutViewModel_AssistedFactoryProvider = (Provider<BeforeLogoutViewModel_AssistedFactory>) provider;
      }
      return (Provider<BeforeLogoutViewModel_AssistedFactory>) provider;
    }

    /**
     * Id 5 maps to the contact factory, which is built around the id-6 ContactRepository provider.
     */
    private Provider<ContactViewModel_AssistedFactory> getContactViewModelAssistedFactoryProvider(
        ) {
      Object provider = contactViewModel_AssistedFactoryProvider;
      if (provider == null  ) {
        provider = new SwitchingProvider<>(5);
        contactViewModel_AssistedFactoryProvider = (Provider<ContactViewModel_AssistedFactory>) provider;
      }
      return (Provider<ContactViewModel_AssistedFactory>) provider;
    }

    private ContactRepository getContactRepository() {
      return new ContactRepository();
    }

    /**
     * Id 6 maps to getContactRepository, so each get returns a new ContactRepository.
     */
    private Provider<ContactRepository> getContactRepositoryProvider() {
      Object provider = contactRepositoryProvider;
      if (provider == null  ) {
        provider = new SwitchingProvider<>(6);
        contactRepositoryProvider = (Provider<ContactRepository>) provider;
      }
      return (Provider<ContactRepository>) provider;
    }

    /**
     * Id 7 maps to the feedback factory, whose repository comes from the id-8 provider.
     */
    private Provider<FeedbackViewModel_AssistedFactory> getFeedbackViewModelAssistedFactoryProvider(
        ) {
      Object provider = feedbackViewModel_AssistedFactoryProvider;
      if (provider == null  ) {
        provider = new SwitchingProvider<>(7);
        feedbackViewModel_AssistedFactoryProvider = (Provider<FeedbackViewModel_AssistedFactory>) provider;
      }
      return (Provider<FeedbackViewModel_AssistedFactory>) provider;
    }

    private Provider<FeedbackRepository> getFeedbackRepositoryProvider() {
      Object provider = feedbackRepositoryProvider;
      if (provider == null  ) {
        provider = new SwitchingProvider<>(8);
        feedbackRepositoryProvider = (Provider<FeedbackRepository>) provider;
      }
      return (Provider<FeedbackRepository>) provider;
    }

    /**
     * Id 9 maps to the problem-details factory, which takes the id-10 repository provider.
     */
    private Provider<InspectionProblemDetailsViewModel_AssistedFactory> getInspectionProblemDetailsViewModelAssistedFactoryProvider(
        ) {
      Object provider = inspectionProblemDetailsViewModel_AssistedFactoryProvider;
      if (provider == null  ) {
        provider = new SwitchingProvider<>(9);
        inspectionProblemDetailsViewModel_AssistedFactoryProvider = (Provider<InspectionProblemDetailsViewModel_AssistedFactory>) provider;
      }
      return (Provider<InspectionProblemDetailsViewModel_AssistedFactory>) provider;
    }

    private Provider<InspectionProblemDetailsRepository> getInspectionProblemDetailsRepositoryProvider(
        ) {
      Object provider = inspectionProblemDetailsRepositoryProvider;
      if (provider == null  ) {
        provider = new SwitchingProvider<>(10);
        inspectionProblemDetailsRepositoryProvider = (Provider<InspectionProblemDetailsRepository>) provider;
      }
      return (Provider<InspectionProblemDetailsRepository>) provider;
    }

    /**
     * Id 11 maps to the signature factory. Its repository provider, id 12, builds the full
     * database and remote chain on each get.
     */
    private Provider<InspectionSignatureViewModel_AssistedFactory> getInspectionSignatureViewModelAssistedFactoryProvider(
        ) {
      Object provider = inspectionSignatureViewModel_AssistedFactoryProvider;
      if (provider == null  ) {
        provider = new SwitchingProvider<>(11);
        inspectionSignatureViewModel_AssistedFactoryProvider = (Provider<InspectionSignatureViewModel_AssistedFactory>) provider;
      }
      return (Provider<InspectionSignatureViewModel_AssistedFactory>) provider;
    }

    private Provider<InspectionSignatureRepository> getInspectionSignatureRepositoryProvider() {
      Object provider = inspectionSignatureRepositoryProvider;
      if (provider == null  ) {
        provider = new SwitchingProvider<>(12);
        inspectionSignatureRepositoryProvider = (Provider<InspectionSignatureRepository>) provider;
      }
      return (Provider<InspectionSignatureRepository>) provider;
    }

    /**
     * Id 13 maps to the labor-list factory, which shares the id-3 repository provider with the
     * add-labor factory.
     */
    private Provider<LaborListViewModel_AssistedFactory> getLaborListViewModelAssistedFactoryProvider(
        ) {
      Object provider = laborListViewModel_AssistedFactoryProvider;
      if (provider == null  ) {
        provider = new SwitchingProvider<>(13);
        laborListViewModel_AssistedFactoryProvider = (Provider<LaborListViewModel_AssistedFactory>) provider;
      }
      return (Provider<LaborListViewModel_AssistedFactory>) provider;
    }

    /**
     * Id 14 maps to the location-detail factory, which takes the id-15 repository provider.
     */
    private Provider<LocationDetailViewModel_AssistedFactory> getLocationDetailViewModelAssistedFactoryProvider(
        ) {
      Object provider = locationDetailViewModel_AssistedFactoryProvider;
      if (provider == null  ) {
        provider = new SwitchingProvider<>(14);
        locationDetailViewModel_AssistedFactoryProvider = (Provider<LocationDetailViewModel_AssistedFactory>) provider;
      }
      return (Provider<LocationDetailViewModel_AssistedFactory>) provider;
    }

    private Provider<LocationDetailRepository> getLocationDetailRepositoryProvider() {
      Object provider = locationDetailRepositoryProvider;
      if (provider == null  ) {
        provider = new SwitchingProvider<>(15);
        locationDetailRepositoryProvider = (Provider<LocationDetailRepository>) provider;
      }
      return (Provider<LocationDetailRepository>) provider;
    }

    /**
     * Id 16 maps to the login factory, which takes the id-17 repository provider.
     */
    private Provider<LoginViewModel_AssistedFactory> getLoginViewModelAssistedFactoryProvider() {
      Object provider = loginViewModel_AssistedFactoryProvider;
      if (provider == null  ) {
        provider = new SwitchingProvider<>(16);
        loginViewModel_AssistedFactoryProvider = (Provider<LoginViewModel_AssistedFactory>) provider;
      }
      return (Provider<LoginViewModel_AssistedFactory>) provider;
    }

    private Provider<LoginRepository> getLoginRepositoryProvider() {
      Object provider = loginRepositoryProvider;
      if (provider == null  ) {
        provider = new SwitchingProvider<>(17);
        loginRepositoryProvider = (Provider<LoginRepository>) provider;
      }
      return (Provider<LoginRepository>) provider;
    }

    /**
     * Id 18 maps to the new-filters factory, which takes the id-19 repository provider.
     */
    private Provider<NewFiltersViewModel_AssistedFactory> getNewFiltersViewModelAssistedFactoryProvider(
        ) {
      Object provider = newFiltersViewModel_AssistedFactoryProvider;
      if (provider == null  ) {
        provider = new SwitchingProvider<>(18);
        newFiltersViewModel_AssistedFactoryProvider = (Provider<NewFiltersViewModel_AssistedFactory>) provider;
      }
      return (Provider<NewFiltersViewModel_AssistedFactory>) provider;
    }

    private Provider<NewFiltersRepository> getNewFiltersRepositoryProvider() {
      Object provider = newFiltersRepositoryProvider;
      if (provider == null  ) {
        provider = new SwitchingProvider<>(19);
        newFiltersRepositoryProvider = (Provider<NewFiltersRepository>) provider;
      }
      return (Provider<NewFiltersRepository>) provider;
    }

    /**
     * Id 20 maps to the property-loading factory, which has no dependencies.
     */
    private Provider<PropertyLoadingViewModel_AssistedFactory> getPropertyLoadingViewModelAssistedFactoryProvider(
        ) {
      Object provider = propertyLoadingViewModel_AssistedFactoryProvider;
      if (provider == null  ) {
        provider = new SwitchingProvider<>(20);
        propertyLoadingViewModel_AssistedFactoryProvider = (Provider<PropertyLoadingViewModel_AssistedFactory>) provider;
      }
      return (Provider<PropertyLoadingViewModel_AssistedFactory>) provider;
    }

    /**
     * Id 21 maps to the resident-signature-list factory, which takes the id-22 repository
     * provider.
     */
    private Provider<ResidentSignatureListViewModel_AssistedFactory> getResidentSignatureListViewModelAssistedFactoryProvider(
        ) {
      Object provider = residentSignatureListViewModel_AssistedFactoryProvider;
      if (provider == null  ) {
        provider = new SwitchingProvider<>(21);
        residentSignatureListViewModel_AssistedFactoryProvider = (Provider<ResidentSignatureListViewModel_AssistedFactory>) provider;
      }
      return (Provider<ResidentSignatureListViewModel_AssistedFactory>) provider;
    }

    private Provider<ResidentSignatureListRepository> getResidentSignatureListRepositoryProvider(
        ) {
      Object provider = residentSignatureListRepositoryProvider;
      if (provider == null  ) {
        provider = new SwitchingProvider<>(22);
        residentSignatureListRepositoryProvider = (Provider<ResidentSignatureListRepository>) provider;
      }
      return (Provider<ResidentSignatureListRepository>) provider;
    }

    /**
     * Id 23 maps to the SAML login factory, which has no dependencies.
     */
    private Provider<SamlLoginViewModel_AssistedFactory> getSamlLoginViewModelAssistedFactoryProvider(
        ) {
      Object provider = samlLoginViewModel_AssistedFactoryProvider;
      if (provider == null  ) {
        provider = new SwitchingProvider<>(23);
        samlLoginViewModel_AssistedFactoryProvider = (Provider<SamlLoginViewModel_AssistedFactory>) provider;
      }
      return (Provider<SamlLoginViewModel_AssistedFactory>) provider;
    }

    /**
     * Id 24 maps to the search-material factory, which takes the id-25 repository provider.
     */
    private Provider<SearchMaterialViewModel_AssistedFactory> getSearchMaterialViewModelAssistedFactoryProvider(
        ) {
      Object provider = searchMaterialViewModel_AssistedFactoryProvider;
      if (provider == null  ) {
        provider = new SwitchingProvider<>(24);
        searchMaterialViewModel_AssistedFactoryProvider = (Provider<SearchMaterialViewModel_AssistedFactory>) provider;
      }
      return (Provider<SearchMaterialViewModel_AssistedFactory>) provider;
    }

    private Provider<SearchMaterialRepository> getSearchMaterialRepositoryProvider() {
      Object provider = searchMaterialRepositoryProvider;
      if (provider == null  ) {
        provider = new SwitchingProvider<>(25);
        searchMaterialRepositoryProvider = (Provider<SearchMaterialRepository>) provider;
      }
      return (Provider<SearchMaterialRepository>) provider;
    }

    /**
     * Id 26 maps to the splash factory. Unlike most factories here, its repository comes from the
     * root's provider and is therefore one per application.
     */
    private Provider<SplashViewModel_AssistedFactory> getSplashViewModelAssistedFactoryProvider() {
      Object provider = splashViewModel_AssistedFactoryProvider;
      if (provider == null  ) {
        provider = new SwitchingProvider<>(26);
        splashViewModel_AssistedFactoryProvider = (Provider<SplashViewModel_AssistedFactory>) provider;
      }
      return (Provider<SplashViewModel_AssistedFactory>) provider;
    }

    /**
     * Id 27 maps to the tutorial factory, which also draws its repository from the root, like the
     * splash factory.
     */
    private Provider<TutorialViewModel_AssistedFactory> getTutorialViewModelAssistedFactoryProvider(
        ) {
      Object provider = tutorialViewModel_AssistedFactoryProvider;
      if (provider == null  ) {
        provider = new SwitchingProvider<>(27);
        tutorialViewModel_AssistedFactoryProvider = (Provider<TutorialViewModel_AssistedFactory>) provider;
      }
      return (Provider<TutorialViewModel_AssistedFactory>) provider;
    }

    /**
     * The factory is created with no arguments, so everything BeforeLogoutViewModel needs must
     * come from the assisted arguments supplied when the ViewModel is created.
     */
    private BeforeLogoutViewModel_AssistedFactory getBeforeLogoutViewModelAssistedFactory() {
      return BeforeLogoutViewModel_AssistedFactory_Factory.newInstance();
    }

    /**
     * Wraps the inspection DAO from the signature-list module's static factory. A new wrapper is
     * made on each call, so the signature and resident-list database repositories each receive
     * their own.
     */
    private UpdateInspectionDao getUpdateInspectionDao() {
      return new UpdateInspectionDao(SignatureListModule_ProvideInspectionDaoFactory.provideInspectionDao());
    }

    /**
     * Database side of the signature screen, built on a fresh UpdateInspectionDao wrapper.
     */
    private DatabaseRepository getDatabaseRepository() {
      return new DatabaseRepository(getUpdateInspectionDao());
    }

    /**
     * Remote side of the signature screen, built on the API builder from the signature-list
     * module's static factory.
     */
    private RemoteRepository getRemoteRepository() {
      return new RemoteRepository(SignatureListModule_ProvideAPIBuilderFactory.provideAPIBuilder());
    }

    /**
     * Builds a new repository each time: one database repository and one remote repository, passed
     * in that order. The id-12 provider calls this on every get.
     */
    private InspectionSignatureRepository getInspectionSignatureRepository() {
      return new InspectionSignatureRepository(getDatabaseRepository(), getRemoteRepository());
    }

    /**
     * Wraps the assigned-user DAO from the signature-list module. It is used only by the
     * resident-list database repository.
     */
    private UpdatedAssignedToUserDao getUpdatedAssignedToUserDao() {
      return new UpdatedAssignedToUserDao(SignatureListModule_ProvideAssignedUserDaoFactory.provideAssignedUserDao());
    }

    /**
     * Wraps the unit DAO from the signature-list module for the resident-list database repository.
     */
    private UpdatedUnitsDao getUpdatedUnitsDao() {
      return new UpdatedUnitsDao(SignatureListModule_ProvideUnitDaoFactory.provideUnitDao());
    }

    /**
     * The residentlist package has its own DatabaseRepository class with the same simple name,
     * hence the full name and the 2 suffix. Its arguments go in the order inspection, units,
     * assigned user.
     */
    private com.eldevo.facilities.screens.inspection_redesign.residentlist.repository.DatabaseRepository getDatabaseRepository2() {
      return new com.eldevo.facilities.screens.inspection_redesign.residentlist.repository.DatabaseRepository(getUpdateInspectionDao(), getUpdatedUnitsDao(), getUpdatedAssignedToUserDao());
    }

    /**
     * The residentlist RemoteRepository shares only its simple name with the signature one. Both
     * are built on the same static API builder call.
     */
    private com.eldevo.facilities.screens.inspection_redesign.residentlist.repository.RemoteRepository getRemoteRepository2(
        ) {
      return new com.eldevo.facilities.screens.inspection_redesign.residentlist.repository.RemoteRepository(SignatureListModule_ProvideAPIBuilderFactory.provideAPIBuilder());
    }

    /**
     * Combines the residentlist database and remote repositories. Each call builds new copies of
     * all three DAO wrappers.
     */
    private ResidentSignatureListRepository getResidentSignatureListRepository() {
      return new ResidentSignatureListRepository(getDatabaseRepository2(), getRemoteRepository2());
    }

    /**
     * Example: a lookup of the ResidentSignatureListViewModel key yields provider 21. Its get
     * calls this method, which hands the factory provider 22. Each later get on provider 22 builds
     * a new ResidentSignatureListRepository with three fresh DAO wrappers.
     */
    private ResidentSignatureListViewModel_AssistedFactory getResidentSignatureListViewModelAssistedFactory(
        ) {
      return ResidentSignatureListViewModel_AssistedFactory_Factory.newInstance(getResidentSignatureListRepositoryProvider());
    }

    /**
     * Maps each ViewModel's fully qualified class name to a provider of its assisted factory. The
     * values are providers, so a factory, and the repositories it needs, is built only when its
     * key is looked up. The map is rebuilt on every call, but the provider fields inside it are
     * reused. Adding a ViewModel takes a new put here, a new size, a new provider id and a new
     * switch case.
     */
    private Map<String, Provider<ViewModelAssistedFactory<? extends ViewModel>>> getMapOfStringAndProviderOfViewModelAssistedFactoryOf(
        ) {
      // Each getter's result is cast to a raw Provider because its element type is a specific
      // factory type, while the map's value type is the wildcard ViewModelAssistedFactory.
      // Example: key "com.eldevo.facilities.screens.labor.list.LaborListViewModel" gives provider
      // 13. Its get returns a factory holding provider 3, which later builds new
      // LaborRepository(getNetworkHelper()).
      return MapBuilder.<String, Provider<ViewModelAssistedFactory<? extends ViewModel>>>newMapBuilder(17).put("com.eldevo.facilities.screens.material.addeditmaterial.AddEditMaterialViewModel", ((Provider) getAddEditMaterialViewModelAssistedFactoryProvider())).put("com.eldevo.facilities.screens.labor.add.AddLaborViewModel", ((Provider) getAddLaborViewModelAssistedFactoryProvider())).put("com.eldevo.facilities.screens.before_logout.BeforeLogoutViewModel", ((Provider) getBeforeLogoutViewModelAssistedFactoryProvider())).put("com.eldevo.facilities.screens.contact.ContactViewModel", ((Provider) getContactViewModelAssistedFactoryProvider())).put("com.eldevo.facilities.screens.feedback.FeedbackViewModel", ((Provider) getFeedbackViewModelAssistedFactoryProvider())).put("com.eldevo.facilities.screens.inspection_redesign.problemdetails.mvvm.InspectionProblemDetailsViewModel", ((Provider) getInspectionProblemDetailsViewModelAssistedFactoryProvider())).put("com.eldevo.facilities.screens.inspection_redesign.signature.viewmodel.InspectionSignatureViewModel", ((Provider) getInspectionSignatureViewModelAssistedFactoryProvider())).put("com.eldevo.facilities.screens.labor.list.LaborListViewModel", ((Provider) getLaborListViewModelAssistedFactoryProvider())).put("com.eldevo.facilities.screens.inspection_redesign.fragments.location_details.LocationDetailViewModel", ((Provider) getLocationDetailViewModelAssistedFactoryProvider())).put("com.eldevo.facilities.screens.login.LoginViewModel", ((Provider) getLoginViewModelAssistedFactoryProvider())).put("com.eldevo.facilities.screens.filters.newfilters.NewFiltersViewModel", ((Provider) getNewFiltersViewModelAssistedFactoryProvider())).put("com.eldevo.facilities.screens.property_loading.PropertyLoadingViewModel", ((Provider) getPropertyLoadingViewModelAssistedFactoryProvider())).put("com.eldevo.facilities.screens.inspection_redesign.residentlist.viewmodel.ResidentSignatureListViewModel", ((Provider) getResidentSignatureListViewModelAssistedFactoryProvider())).put("com.eldevo.facilities.screens.saml_login.SamlLoginViewModel", ((Provider) getSamlLoginViewModelAssistedFactoryProvider())).put("com.eldevo.facilities.screens.material.searchmaterial.SearchMaterialViewModel", ((Provider) getSearchMaterialViewModelAssistedFactoryProvider())).put("com.eldevo.facilities.screens.splash.SplashViewModel", ((Provider) getSplashViewModelAssistedFactoryProvider())).put("com.eldevo.facilities.screens.tutorial.TutorialViewModel", ((Provider) getTutorialViewModelAssistedFactoryProvider())).build();
    }

    /**
     * Combines this activity, the Application from the root's module and a new assisted-factory
     * map into the activity-level ViewModelProvider.Factory.
     */
    private ViewModelProvider.Factory getProvideFactory() {
      return ViewModelFactoryModules_ActivityModule_ProvideFactoryFactory.provideFactory(activity, ApplicationContextModule_ProvideApplicationFactory.provideApplication(DaggerEFApplication_HiltComponents_ApplicationC.this.applicationContextModule), getMapOfStringAndProviderOfViewModelAssistedFactoryOf());
    }

    /**
     * Like injectBeforeLogoutActivity, this and the following inject methods set nothing on their
     * activity.
     */
    @Override
    public void injectAddEditMaterialActivity(AddEditMaterialActivity addEditMaterialActivity) {
    }

    @Override
    public void injectAddLaborActivity(AddLaborActivity addLaborActivityParam) {
    }

    @Override
    public void injectContactActivity(ContactActivity contactActivityParam) {
    }

    @Override
    public void injectInspectionProblemDetailsActivity(
        InspectionProblemDetailsActivity inspectionProblemDetailsActivityParam) {
    }

    @Override
    public void injectInspectionSignatureActivity(
        InspectionSignatureActivity inspectionSignatureActivityParam) {
    }

    @Override
    public void injectLaborListActivity(LaborListActivity laborListActivityParam) {
    }

    @Override
    public void injectInspectionLocationDetailsActivity(
        InspectionLocationDetailsActivity inspectionLocationDetailsActivityParam) {
    }

    @Override
    public void injectNewLoginActivity(NewLoginActivity newLoginActivityParam) {
    }

    @Override
    public void injectNewFiltersActivity(NewFiltersActivity newFiltersActivityParam) {
    }

    @Override
    public void injectSamlLoginWebViewActivity(
        SamlLoginWebViewActivity samlLoginWebViewActivityParam) {
    }

    @Override
    public void injectSearchMaterialActivity(SearchMaterialActivity searchMaterialActivityParam) {
    }

    @Override
    public void injectSplashActivity(SplashActivity splashActivityParam) {
    }

    @Override
    public void injectTutorialActivity(TutorialActivity tutorialActivityParam) {
    }

    @Override
    public void injectNewFeedbackActivity(NewFeedbackActivity newFeedbackActivityParam) {
    }

    @Override
    public void injectResidentSignatureListActivity(
        ResidentSignatureListActivity residentSignatureListActivityParam) {
    }

    /**
     * Passes the root's splash repository provider, so every SplashViewModel in every activity
     * receives the same SplashRepository.
     */
    private SplashViewModel_AssistedFactory getSplashViewModelAssistedFactory() {
      return SplashViewModel_AssistedFactory_Factory.newInstance(DaggerEFApplication_HiltComponents_ApplicationC.this.getSplashRepositoryProvider());
    }

    /**
     * A new LoginRepository is created on each call, so each get on provider 17 yields a different
     * one.
     */
    private LoginRepository getLoginRepository() {
      return new LoginRepository();
    }

    /**
     * The login factory receives the provider, not a repository, so the repository is created only
     * when the factory asks for it.
     */
    private LoginViewModel_AssistedFactory getLoginViewModelAssistedFactory() {
      return LoginViewModel_AssistedFactory_Factory.newInstance(getLoginRepositoryProvider());
    }

    /**
     * Creates the SAML login factory with no dependencies.
     */
    private SamlLoginViewModel_AssistedFactory getSamlLoginViewModelAssistedFactory() {
      return SamlLoginViewModel_AssistedFactory_Factory.newInstance();
    }

    /**
     * A new NewFiltersRepository is created on each call.
     */
    private NewFiltersRepository getNewFiltersRepository() {
      return new NewFiltersRepository();
    }

    /**
     * The new-filters factory receives provider 19, so each get yields a new NewFiltersRepository.
     */
    private NewFiltersViewModel_AssistedFactory getNewFiltersViewModelAssistedFactory() {
      return NewFiltersViewModel_AssistedFactory_Factory.newInstance(getNewFiltersRepositoryProvider());
    }

    /**
     * Passes the root's tutorial provider, so every get returns the one application-wide
     * TutorialRepository.
     */
    private TutorialViewModel_AssistedFactory getTutorialViewModelAssistedFactory() {
      return TutorialViewModel_AssistedFactory_Factory.newInstance(DaggerEFApplication_HiltComponents_ApplicationC.this.getTutorialRepositoryProvider());
    }

    /**
     * A new FeedbackRepository is created on each call.
     */
    private FeedbackRepository getFeedbackRepository() {
      return new FeedbackRepository();
    }

    /**
     * The feedback factory receives provider 8 and creates a repository only when it asks for one.
     */
    private FeedbackViewModel_AssistedFactory getFeedbackViewModelAssistedFactory() {
      return FeedbackViewModel_AssistedFactory_Factory.newInstance(getFeedbackRepositoryProvider());
    }

    /**
     * A new LocationDetailRepository is created on each call.
     */
    private LocationDetailRepository getLocationDetailRepository() {
      return new LocationDetailRepository();
    }

    /**
     * The location-detail factory receives provider 15.
     */
    private LocationDetailViewModel_AssistedFactory getLocationDetailViewModelAssistedFactory() {
      return LocationDetailViewModel_AssistedFactory_Factory.newInstance(getLocationDetailRepositoryProvider());
    }

    /**
     * A new InspectionProblemDetailsRepository is created on each call.
     */
    private InspectionProblemDetailsRepository getInspectionProblemDetailsRepository() {
      return new InspectionProblemDetailsRepository();
    }

    /**
     * The problem-details factory receives provider 10.
     */
    private InspectionProblemDetailsViewModel_AssistedFactory getInspectionProblemDetailsViewModelAssistedFactory(
        ) {
      return InspectionProblemDetailsViewModel_AssistedFactory_Factory.newInstance(getInspectionProblemDetailsRepositoryProvider());
    }

    /**
     * The add/edit-material factory receives provider 1, whose get builds the repository directly
     * in the switch.
     */
    private AddEditMaterialViewModel_AssistedFactory getAddEditMaterialViewModelAssistedFactory() {
      return AddEditMaterialViewModel_AssistedFactory_Factory.newInstance(getAddEditMaterialRepositoryProvider());
    }

    /**
     * The labor-list factory receives the same provider 3 as the add-labor factory, but each get
     * returns a separate repository.
     */
    private LaborListViewModel_AssistedFactory getLaborListViewModelAssistedFactory() {
      return LaborListViewModel_AssistedFactory_Factory.newInstance(getLaborRepositoryProvider());
    }

    /**
     * The add-labor factory receives provider 3, so its repository also wraps the root's
     * NetworkHelper.
     */
    private AddLaborViewModel_AssistedFactory getAddLaborViewModelAssistedFactory() {
      return AddLaborViewModel_AssistedFactory_Factory.newInstance(getLaborRepositoryProvider());
    }

    /**
     * A new SearchMaterialRepository is created on each call.
     */
    private SearchMaterialRepository getSearchMaterialRepository() {
      return new SearchMaterialRepository();
    }

    /**
     * The search-material factory receives provider 25.
     */
    private SearchMaterialViewModel_AssistedFactory getSearchMaterialViewModelAssistedFactory() {
      return SearchMaterialViewModel_AssistedFactory_Factory.newInstance(getSearchMaterialRepositoryProvider());
    }

    /**
     * The contact factory receives provider 6.
     */
    private ContactViewModel_AssistedFactory getContactViewModelAssistedFactory() {
      return ContactViewModel_AssistedFactory_Factory.newInstance(getContactRepositoryProvider());
    }

    /**
     * Creates the property-loading factory with no dependencies.
     */
    private PropertyLoadingViewModel_AssistedFactory getPropertyLoadingViewModelAssistedFactory() {
      return PropertyLoadingViewModel_AssistedFactory_Factory.newInstance();
    }

    /**
     * The signature factory receives provider 12, so each repository it requests comes with a
     * newly built database and remote pair.
     */
    private InspectionSignatureViewModel_AssistedFactory getInspectionSignatureViewModelAssistedFactory(
        ) {
      return InspectionSignatureViewModel_AssistedFactory_Factory.newInstance(getInspectionSignatureRepositoryProvider());
    }

    /**
     * Builds a view component inside a fragment. It is nested here so that it is created only
     * through FragmentCImpl.
     */
    private final class ViewWithFragmentCBuilder implements EFApplication_HiltComponents.ViewWithFragmentC.Builder {
      private View view;

      @Override
      public ViewWithFragmentCBuilder view(View view) {
        this.view = Preconditions.checkNotNull(view);
        return this;
      }

      @Override
      public EFApplication_HiltComponents.ViewWithFragmentC build() {
        // Throws IllegalStateException if no View was set.
        Preconditions.checkBuilderRequirement(view, View.class);
        return new ViewWithFragmentCImpl(view);
      }
    }

    private final class ViewWithFragmentCImpl extends EFApplication_HiltComponents.ViewWithFragmentC {
      private ViewWithFragmentCImpl(View viewParam) {

      }
    }

    /**
     * Collects the Fragment for one fragment component. The fragment becomes the ViewModel owner
     * in that component's factory.
     */
    private final class FragmentCBuilder implements EFApplication_HiltComponents.FragmentC.Builder {
      private Fragment fragment;

      @Override
      public FragmentCBuilder fragment(Fragment fragment) {
        // Rejects null at once with NullPointerException.
        this.fragment = Preconditions.checkNotNull(fragment);
        return this;
      }

      @Override
      public EFApplication_HiltComponents.FragmentC build() {
        // Throws IllegalStateException if fragment was never set.
        Preconditions.checkBuilderRequirement(fragment, Fragment.class);
        return new FragmentCImpl(fragment);
      }
    }

    /**
     * One instance per fragment. It owns no provider fields and reuses those of its enclosing
     * activity component.
     */
    private final class FragmentCImpl extends EFApplication_HiltComponents.FragmentC {
      private final Fragment fragment;

      private FragmentCImpl(Fragment fragmentParam) {

        this.fragment = fragmentParam;
      }

      /**
       * Sets nothing on the dialog fragment; its ViewModels come only through
       * getFragmentViewModelFactory.
       */
      @Override
      public void injectEFPropertyBuildingBottomFragmentDialog(
          EFPropertyBuildingBottomFragmentDialog eFPropertyBuildingBottomFragmentDialog) {
      }

      /**
       * Like the activity version, this builds a new factory and map on each call and returns it
       * as a one-element set.
       */
      @Override
      public Set<ViewModelProvider.Factory> getFragmentViewModelFactory() {
        return Collections.singleton(getProvideFactory());
      }

      @Override
      public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
        return new ViewWithFragmentCBuilder();
      }

      /**
       * Uses the fragment as owner but takes the map from ActivityCImpl.this. Fragment and
       * activity ViewModels are therefore built from the same provider objects of the hosting
       * activity.
       */
      private ViewModelProvider.Factory getProvideFactory() {
        return ViewModelFactoryModules_FragmentModule_ProvideFactoryFactory.provideFactory(fragment, ApplicationContextModule_ProvideApplicationFactory.provideApplication(DaggerEFApplication_HiltComponents_ApplicationC.this.applicationContextModule), ActivityCImpl.this.getMapOfStringAndProviderOfViewModelAssistedFactoryOf());
      }
    }

    /**
     * Resolves the activity-level ids 0 to 27. Each id is fixed by exactly one provider getter
     * above, and the matching case calls the getter or constructor for that type.
     */
    private final class SwitchingProvider<T> implements Provider<T> {
      private final int id;

      SwitchingProvider(int id) {
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // The unchecked cast to T is correct only while each id matches its field's type. Giving
        // two getters the same id would hand a field an object of the wrong type, and the mistake
        // would appear only when a caller used it.
        switch (id) {
          case 0: // com.eldevo.facilities.screens.material.addeditmaterial.AddEditMaterialViewModel_AssistedFactory
          return (T) getAddEditMaterialViewModelAssistedFactory();

          case 1: // com.eldevo.facilities.screens.material.addeditmaterial.AddEditMaterialRepository
          // The only case here that calls a constructor directly, not a getter. Each get still
          // returns a new repository.
          return (T) new AddEditMaterialRepository();

          case 2: // com.eldevo.facilities.screens.labor.add.AddLaborViewModel_AssistedFactory
          return (T) getAddLaborViewModelAssistedFactory();

          case 3: // com.eldevo.facilities.screens.labor.LaborRepository
          // Each get builds a new LaborRepository. Providers 2 and 13 both reach this case through
          // their factories.
          return (T) getLaborRepository();

          case 4: // com.eldevo.facilities.screens.before_logout.BeforeLogoutViewModel_AssistedFactory
          return (T) getBeforeLogoutViewModelAssistedFactory();

          case 5: // com.eldevo.facilities.screens.contact.ContactViewModel_AssistedFactory
          return (T) getContactViewModelAssistedFactory();

          case 6: // com.eldevo.facilities.screens.contact.ContactRepository
          return (T) getContactRepository();

          case 7: // com.eldevo.facilities.screens.feedback.FeedbackViewModel_AssistedFactory
          return (T) getFeedbackViewModelAssistedFactory();

          case 8: // com.eldevo.facilities.screens.feedback.FeedbackRepository
          return (T) getFeedbackRepository();

          case 9: // com.eldevo.facilities.screens.inspection_redesign.problemdetails.mvvm.InspectionProblemDetailsViewModel_AssistedFactory
          return (T) getInspectionProblemDetailsViewModelAssistedFactory();

          case 10: // com.eldevo.facilities.screens.inspection_redesign.problemdetails.mvvm.InspectionProblemDetailsRepository
          return (T) getInspectionProblemDetailsRepository();

          case 11: // com.eldevo.facilities.screens.inspection_redesign.signature.viewmodel.InspectionSignatureViewModel_AssistedFactory
          return (T) getInspectionSignatureViewModelAssistedFactory();

          case 12: // com.eldevo.facilities.screens.inspection_redesign.signature.repository.InspectionSignatureRepository
          return (T) getInspectionSignatureRepository();

          case 13: // com.eldevo.facilities.screens.labor.list.LaborListViewModel_AssistedFactory
          return (T) getLaborListViewModelAssistedFactory();

          case 14: // com.eldevo.facilities.screens.inspection_redesign.fragments.location_details.LocationDetailViewModel_AssistedFactory
          return (T) getLocationDetailViewModelAssistedFactory();

          case 15: // com.eldevo.facilities.screens.inspection_redesign.fragments.location_details.LocationDetailRepository
          return (T) getLocationDetailRepository();

          case 16: // com.eldevo.facilities.screens.login.LoginViewModel_AssistedFactory
          return (T) getLoginViewModelAssistedFactory();

          case 17: // com.eldevo.facilities.screens.login.LoginRepository
          return (T) getLoginRepository();

          case 18: // com.eldevo.facilities.screens.filters.newfilters.NewFiltersViewModel_AssistedFactory
          return (T) getNewFiltersViewModelAssistedFactory();

          case 19: // com.eldevo.facilities.screens.filters.newfilters.NewFiltersRepository
          return (T) getNewFiltersRepository();

          case 20: // com.eldevo.facilities.screens.property_loading.PropertyLoadingViewModel_AssistedFactory
          return (T) getPropertyLoadingViewModelAssistedFactory();

          case 21: // com.eldevo.facilities.screens.inspection_redesign.residentlist.viewmodel.ResidentSignatureListViewModel_AssistedFactory
          return (T) getResidentSignatureListViewModelAssistedFactory();

          case 22: // com.eldevo.facilities.screens.inspection_redesign.residentlist.repository.ResidentSignatureListRepository
          // Each get builds the whole resident-list chain anew: three DAO wrappers, a database
          // repository and a remote repository.
          return (T) getResidentSignatureListRepository();

          case 23: // com.eldevo.facilities.screens.saml_login.SamlLoginViewModel_AssistedFactory
          return (T) getSamlLoginViewModelAssistedFactory();

          case 24: // com.eldevo.facilities.screens.material.searchmaterial.SearchMaterialViewModel_AssistedFactory
          return (T) getSearchMaterialViewModelAssistedFactory();

          case 25: // com.eldevo.facilities.screens.material.searchmaterial.SearchMaterialRepository
          return (T) getSearchMaterialRepository();

          case 26: // com.eldevo.facilities.screens.splash.SplashViewModel_AssistedFactory
          // The splash factory built here wraps a root provider, so all activities end up sharing
          // one SplashRepository.
          return (T) getSplashViewModelAssistedFactory();

          case 27: // com.eldevo.facilities.screens.tutorial.TutorialViewModel_AssistedFactory
          return (T) getTutorialViewModelAssistedFactory();

          // An id outside 0 to 27 means a provider was made with a number that has no case; it
          // throws AssertionError carrying that id.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  private final class ServiceCImpl extends EFApplication_HiltComponents.ServiceC {
    private ServiceCImpl(Service service) {


    }
  }

  /**
   * Resolves the root-level ids: 0 returns the splash repository singleton and 1 the tutorial one.
   * Activity components reach these through the outer class's provider getters.
   */
  private final class SwitchingProvider<T> implements Provider<T> {
    private final int id;

    SwitchingProvider(int id) {
      this.id = id;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T get() {
      // Both cases go through the locked singleton getters, so every get of a given id returns the
      // same object for the life of this root.
      switch (id) {
        case 0: // com.eldevo.facilities.screens.splash.SplashRepository
        return (T) getSplashRepository();

        case 1: // com.eldevo.facilities.screens.tutorial.TutorialRepository
        return (T) getTutorialRepository();

        // Any other id throws AssertionError with that id; only 0 and 1 are ever assigned at root
        // level.
        default: throw new AssertionError(id);
      }
    }
  }
}

// Stand-in for androidx.hilt.lifecycle.ViewModelFactoryModules (hilt-lifecycle-viewmodel 1.0.0-alpha,
// served by no registry): the modules EFApplication_HiltComponents names. Their provider is
// ViewModelFactoryModules_ActivityModule_ProvideFactoryFactory / _FragmentModule_ProvideFactoryFactory.
package androidx.hilt.lifecycle;

import dagger.Module;

public final class ViewModelFactoryModules {
  private ViewModelFactoryModules() {}

  @Module
  public abstract static class ActivityModule {
    private ActivityModule() {}
  }

  @Module
  public abstract static class FragmentModule {
    private FragmentModule() {}
  }
}

package com.eldevo.facilities

import java.lang.reflect.Method
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.Sandbox

/**
 * Robolectric as the app's host, doing what Android does at process start and nothing more: the
 * content providers the manifest declares (WorkManager's and lifecycle's initializers, Firebase's,
 * the FileProvider) are installed before EFApplication.onCreate runs. Robolectric has the step but
 * leaves it off by default. Retrofit, as on a device, hands its callbacks to the main thread: it
 * chooses that when it first loads and sees the Android VM's name.
 */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {

    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        val environment = sandbox.javaClass.getMethod("getTestEnvironment").invoke(sandbox)
        environment.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType)
            .invoke(environment, true)
        val vmName = System.getProperty("java.vm.name")
        try {
            System.setProperty("java.vm.name", "Dalvik")
            Class.forName("retrofit2.Platform", true, sandbox.robolectricClassLoader)
        } finally {
            System.setProperty("java.vm.name", vmName)
        }
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }
}

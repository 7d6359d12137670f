/*
 * Stand-in for the TapTap service manager (outside code): creates, once each, the implementations
 * that the app's Sdk_*_ServiceFactory.provide() maps bind to a service type. The factories are
 * listed in the classpath resource META-INF/tap-service-factories, one class name a line.
 */
package com.taptap.sdk.servicemanager

object ServiceManager {
    /** The marker of a service type and its implementations. */
    interface Service

    private const val FACTORIES = "META-INF/tap-service-factories"

    private val bindings: Map<Class<out Service>, Set<Class<out Service>>> by lazy {
        val all = mutableMapOf<Class<out Service>, Set<Class<out Service>>>()
        val loader = ServiceManager::class.java.classLoader!!
        loader.getResources(FACTORIES).toList().flatMap { url ->
            url.readText().lines().map { it.trim() }.filter { it.isNotEmpty() }
        }.forEach { name ->
            val factory = Class.forName(name, true, loader).getDeclaredConstructor().newInstance()
            @Suppress("UNCHECKED_CAST")
            val provided = factory.javaClass.getMethod("provide").invoke(factory) as Map<Class<out Service>, Set<Class<out Service>>>
            provided.forEach { (type, impls) -> all[type] = (all[type] ?: emptySet()) + impls }
        }
        all
    }

    private val instances = mutableMapOf<Class<*>, Service>()

    @Synchronized
    private fun instance(impl: Class<out Service>): Service =
        instances.getOrPut(impl) { impl.getDeclaredConstructor().newInstance() }

    fun <T : Service> getServices(type: Class<T>): List<T> =
        bindings[type].orEmpty().map { type.cast(instance(it)) }

    fun <T : Service> getService(type: Class<T>): T? = getServices(type).firstOrNull()
}

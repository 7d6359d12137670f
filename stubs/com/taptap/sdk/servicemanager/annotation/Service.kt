/* Stand-in for the TapTap service manager's marker of a service implementation (outside code). */
package com.taptap.sdk.servicemanager.annotation

@Target(AnnotationTarget.CLASS)
annotation class Service

/*
 * Robolectric shadow of AccessibilityService that keeps whatever info the service sets and hands
 * that same object back. It starts from an empty AccessibilityServiceInfo, so a read before any
 * set never yields null.
 */
package you.in.spark.parallel;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccessibilityService;

/**
 * Keeps the service's info as Android does from the service's binding; Robolectric returns none.
 */
@Implements(AccessibilityService.class)
public class ServiceInfoShadow extends ShadowAccessibilityService {
	private AccessibilityServiceInfo info = new AccessibilityServiceInfo();

	@Implementation
	protected AccessibilityServiceInfo getServiceInfo() {
		return info;
	}

	@Implementation
	protected void setServiceInfo(AccessibilityServiceInfo infoArg) {
		// Stores the caller's object itself, so the caller's later edits to it show through
		// getServiceInfo, and a null argument makes the getter return null.
		info = infoArg;
	}
}

/*
 * Application subclass that adds no behavior and keeps the platform defaults.
 */
package kr.co.soldera.soldera;

import android.app.Application;

public class MathApplication extends Application {
}

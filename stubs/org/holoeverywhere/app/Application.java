// Stand-in for HoloEverywhere 2.x's Application, which is not served: the app only extends it and
// uses what android.app.Application already has.
package org.holoeverywhere.app;

public class Application extends android.app.Application {
}

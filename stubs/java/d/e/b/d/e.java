package d.e.b.d;

/**
 * Stand-in: Remote Config's settings object under the short name IndexAvtivity uses.
 */
public class e {
    final boolean developerMode;

    e(boolean developerMode) {
        this.developerMode = developerMode;
    }

    /** Builder */
    public static class a_2 {
        private boolean developerMode;

        /** setDeveloperModeEnabled */
        public a_2 b(boolean enabled) {
            developerMode = enabled;
            return this;
        }

        /** build */
        public e a() {
            return new e(developerMode);
        }
    }
}

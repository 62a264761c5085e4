package fr.beldelin.wear.watch.cvoid;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

import java.util.Properties;

/** Runs a test in the phone program: the resources packaged with its manifest (build/resources.sh). */
public class PhoneRunner extends RobolectricTestRunner {

    public PhoneRunner(final Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Properties getBuildSystemApiProperties() {
        final Properties properties = new Properties();
        // Every inherited property is kept; only the resource package is pointed at the phone
        // build.
        properties.putAll(super.getBuildSystemApiProperties());
        // Relative to the working directory. It must exist before the test runs.
        properties.setProperty("android_resource_apk", "target/phone-resources.ap_");
        return properties;
    }
}

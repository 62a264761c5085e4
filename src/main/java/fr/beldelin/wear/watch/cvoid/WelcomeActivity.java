/*
 * Supplies the welcome pager with its slide sequence: the slide ids listed here, in this order,
 * set which resource entries appear and where the permission stops fall.
 */
package fr.beldelin.wear.watch.cvoid;

import fr.beldelin.wear.watch.frameworkmobile.activity.welcome.AbstractWelcomeActivity;

public class WelcomeActivity extends AbstractWelcomeActivity {

    @Override
    protected int[] getSlides() {
        return new int[]{
                WELCOME_SLIDE_LOGO,
                WELCOME_SLIDE_WEAR2,
                WELCOME_SLIDE_WEAR1,
                WELCOME_SLIDE_WEATHER,
                WELCOME_SLIDE_SETTINGS,
                WELCOME_SLIDE_PREMIUM,
                WELCOME_SLIDE_DONE
        };
    }

}

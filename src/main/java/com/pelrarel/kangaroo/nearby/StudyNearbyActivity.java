/*
 * Hosts the nearby study screen. It keeps one retained NearbyControlFragment under a tag and swaps
 * role selection, host card and guest term fragments into R.id.fragment_content. The role choice
 * and the host's answers go to the control fragment, which calls back into restoreHostFragment,
 * showGuestFragment, showFinalScore and showRoleSelect to change the screen. onCreate finds
 * existing fragments by tag so that a rotation reuses them, and it restores the host or guest
 * screen only when the control fragment reports ready. Resolutions started by the control fragment
 * return through onActivityResult.
 */
package com.pelrarel.kangaroo.nearby;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.ImageView;

import com.pelrarel.kangaroo.NavigationDrawerActivity;
import com.pelrarel.kangaroo.R;
import com.pelrarel.kangaroo.id.IdGenerator;
import com.pelrarel.kangaroo.id.TypedId;

public class StudyNearbyActivity extends NavigationDrawerActivity
        implements HostFragment.AnswerListener, MainMenuFragment.MainMenuListener {

    /**
     * Package visible because NavigationClickListener opens it directly.
     */
    DrawerLayout drawerLayout;

    /**
     * Found by tag in onCreate, so a recreated activity gets the retained instance with its
     * connection and score.
     */
    private NearbyControlFragment nearbyControl;

    private GuestFragment guestFragment;
    /**
     * Looked up by tag before each use in the show methods. showFinalScore relies on an earlier
     * lookup from restoreHostFragment, onQuizRestart or onCreate.
     */
    private HostFragment hostFragment;

    private TypedId study;

    /**
     * Turns the result into the two flags recordAnswer takes; an unknown value counts as incorrect
     * and not skipped. For example, SKIPPED gives correct false and skipped true.
     */
    @Override
    public void onAnswered(HostFragment.AnswerResult result) {
        boolean correct;
        boolean skipped;
        switch(result) {
            case CORRECT:
                correct = true;
                skipped = false;
                break;
            case INCORRECT:
                correct = false;
                skipped = false;
                break;
            case SKIPPED:
                correct = false;
                skipped = true;
                break;
            default:
                correct = false;
                skipped = false;
                break;
        }
        // The returned score text becomes the title on the host's own screen.
        setTitle(nearbyControl.recordAnswer(correct, skipped));
    }

    @Override
    public void onModeSelected(String role) {
        // The match ignores case, so "host" or "Host" selects hosting, and any other string makes
        // this device a guest.
        nearbyControl.setHosting(role.equalsIgnoreCase("HOST"));
    }

    /**
     * An existing guest fragment is reused and shows the given term and image.
     */
    public void showGuestFragment(String term, boolean image) {
        guestFragment = (GuestFragment) getSupportFragmentManager()
                .findFragmentByTag(getString(R.string.nearby_guest_tag));
        if(guestFragment == null) {
            guestFragment = GuestFragment.newInstance(term, image);
        } else {
            // showTerm stores the term and re-attaches the fragment so its view is rebuilt with
            // the new term.
            guestFragment.showTerm(term, image);
        }
        // Replacing with the same tag keeps later findFragmentByTag calls finding this instance.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, guestFragment,
                getString(R.string.nearby_guest_tag)).commit();
    }

    @Override
    protected DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public void showFinalScore(String text) {
        hostFragment.showFinished(text);
    }

    /**
     * Reuses a role selection fragment still held by the manager, so no second copy is created.
     */
    public void showRoleSelect() {
        MainMenuFragment frag = (MainMenuFragment) getSupportFragmentManager()
                .findFragmentByTag(getString(R.string.nearby_role_select_tag));
        if(frag == null) {
            frag = MainMenuFragment.newInstance();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, frag,
                getString(R.string.nearby_role_select_tag)).commit();
    }

    @Override
    public void onQuizRestart() {
        setTitle("");
        // Reloads first so getCurrentTerm and getCurrentDefinition below return the new first
        // card.
        nearbyControl.reloadCards();
        hostFragment = (HostFragment) getSupportFragmentManager()
                .findFragmentByTag(getString(R.string.nearby_host_tag));
        if(hostFragment == null) {
            hostFragment = HostFragment.newInstance(nearbyControl.getCurrentTerm(),
                    nearbyControl.getCurrentDefinition());
        } else {
            hostFragment.showCard(nearbyControl.getCurrentTerm(),
                    nearbyControl.getCurrentDefinition());
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, hostFragment,
                getString(R.string.nearby_host_tag)).commit();
        hostFragment.setButtonsEnabled(true);
    }

    /**
     * The control fragment calls this after it updates currentTerm and currentDefinition, so the
     * card shown here matches the one just published.
     */
    public void restoreHostFragment() {
        hostFragment = (HostFragment) getSupportFragmentManager()
                .findFragmentByTag(getString(R.string.nearby_host_tag));
        if(hostFragment == null) {
            hostFragment = HostFragment.newInstance(nearbyControl.getCurrentTerm(),
                    nearbyControl.getCurrentDefinition());
        } else {
            hostFragment.showCard(nearbyControl.getCurrentTerm(),
                    nearbyControl.getCurrentDefinition());
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, hostFragment,
                getString(R.string.nearby_host_tag)).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared before the request code is checked, so any returning result allows a new
        // resolution.
        nearbyControl.clearResolving();
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                // Access was granted, so the action that failed is tried again for the current
                // role.
                nearbyControl.publishOrSubscribe();
            } else if (resultCode == RESULT_CANCELED) {
                // reset the whole flashcard quiz if access is denied
                Snackbar.make(findViewById(R.id.fragment_content), getString(R.string.nearby_denied),
                        Snackbar.LENGTH_LONG).show();
                // setReady(false) makes a recreated activity show role selection instead of
                // restoring the host or guest screen.
                nearbyControl.resetQuiz(true);
                showRoleSelect();
                nearbyControl.setReady(false);
            } else {
                // Result codes other than OK and CANCELED are only logged and reported, and the
                // quiz keeps its state.
                Log.e(getString(R.string.log_tag), "Failed to resolve error with code "
                        + resultCode);
                Snackbar.make(findViewById(R.id.fragment_content), getString(R.string.nearby_error),
                        Snackbar.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.default_activity_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.default_toolbar);
        ImageView icon = new ImageView(this);
        icon.setImageResource(R.drawable.ic_nearby);
        toolbar.addView(icon);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.default_layout);
        // Tapping the toolbar's navigation icon opens the drawer.
        toolbar.setNavigationOnClickListener(new NavigationClickListener(this));

        // Without the extra, study stays null and a host later gets the no-subjects snackbar.
        if(getIntent().hasExtra(getString(R.string.study_id))) {
            study = IdGenerator.parse(getIntent().getStringExtra(getString(R.string.study_id)));
        }

        FragmentManager fragmentManager = getSupportFragmentManager();

        // After recreation this finds the retained instance, so a new one is made only on first
        // launch.
        nearbyControl = (NearbyControlFragment) fragmentManager
                .findFragmentByTag(getString(R.string.nearby_conrol_tag));
        if (nearbyControl == null) {
            // The add is committed asynchronously, and a new instance is not ready yet; its own
            // onCreate shows role selection.
            nearbyControl = NearbyControlFragment.newInstance(study);
            fragmentManager.beginTransaction().add(nearbyControl,
                    getString(R.string.nearby_conrol_tag)).commit();
        }

        // A ready control fragment has already chosen a role, so the matching screen is rebuilt
        // from its stored term and definition instead of showing role selection again.
        if(nearbyControl.isReady()) {
            if(nearbyControl.isHosting()) {
                hostFragment = (HostFragment) getSupportFragmentManager()
                        .findFragmentByTag(getString(R.string.nearby_host_tag));
                if(hostFragment == null) {
                    hostFragment = HostFragment.newInstance(nearbyControl.getCurrentTerm(),
                            nearbyControl.getCurrentDefinition());
                }
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content,
                        hostFragment, getString(R.string.nearby_host_tag)).commit();
            } else {
                guestFragment = (GuestFragment) getSupportFragmentManager()
                        .findFragmentByTag(getString(R.string.nearby_guest_tag));
                if(guestFragment == null) {
                    // The guest screen is rebuilt from the last received term, and isImageTerm
                    // says whether to decode it as an image.
                    guestFragment = GuestFragment.newInstance(nearbyControl.getCurrentTerm(),
                            nearbyControl.isImageTerm());
                }
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content,
                        guestFragment, getString(R.string.nearby_guest_tag)).commit();
            }
        }
    }
}

/*
 * Walks EarphoneInfo, the fit test's page model, through its states against a real
 * FitTestRepository. The data-binding callback records every property id it notifies. setView
 * receives a lambda that counts the view's play calls. onClick moves to state 1 and marks the
 * repository started, state 2 marks it testing and clears started, and state 3 clears testing. The
 * test then checks the connection and result setters against their getters and the ids that were
 * heard.
 */
package model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import androidx.databinding.Observable;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.fittest.FitTestRepository;
import app.resources2.BindingVariables;

/**
 * The fit test's pages: the introduction's button leads to the wear check, the testing page marks
 * the repository testing (so its result is taken), the wear check plays the video, and the bindings hear each
 * change under the ids they check.
 */
@RunWith(RobolectricTestRunner.class)
public class EarphoneInfoTest {
    @Test
    public void pagesMoveOnAndTheRepositoryFollows() {
        FitTestRepository repository = new FitTestRepository(RuntimeEnvironment.getApplication());
        EarphoneInfo info = new EarphoneInfo(repository);
        List<Integer> heard = new ArrayList<>();
        info.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                // Every notified id is kept, repeats included, so the checks below only ask
                // whether an id was heard at all.
                heard.add(propertyId);
            }
        });
        // A one-element array lets the lambda count, since a lambda can only capture variables
        // that are effectively final.
        int[] playChanges = {0};
        info.setView(() -> playChanges[0]++);

        // A null view is enough for onClick, which here only moves the page on.
        info.onClick(null);
        assertEquals(1, info.getTestState());
        assertFalse(repository.isTesting());
        assertTrue(repository.isStarted());

        info.setTestState(2);
        assertTrue(repository.isTesting());
        assertFalse(repository.isStarted());
        info.setTestState(3);
        assertFalse(repository.isTesting());
        // By the end of the three page changes (the click, 2 and 3), the view callback has run
        // three times.
        assertEquals(3, playChanges[0]);

        info.setLeftConnected(true);
        // Connecting the left earbud sets both its own flag and the overall connected flag.
        assertTrue(info.isLeftEarbudConnected() && info.isConnected());
        // the ear panels read the fit result under the leftConnected id
        info.setLeftFitResult(true);
        assertTrue(info.isLeftConnected());
        info.setResultFlag(2);
        assertEquals(2, info.getAdjustResult());
        // The ids are checked by membership, not by order or count, because one setter may notify
        // more than one id.
        assertTrue(heard.contains(BindingVariables.testState));
        assertTrue(heard.contains(BindingVariables.LEFT_CONNECTED));
        assertTrue(heard.contains(BindingVariables.leftEarbudConnected));
        assertTrue(heard.contains(BindingVariables.adjustResult));
    }
}

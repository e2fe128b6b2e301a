/*
 * Holds the fit test's observable state for data binding. The constructor registers the object
 * with the repository, which then pushes connection, fit and result changes through the setters.
 * Each setter stores its value and notifies the binding id the layouts read. setTestState also
 * tells the repository which page is active and tells the view to update playback, and onClick
 * drives the page flow.
 */
package model;

import android.view.View;

import androidx.databinding.BaseObservable;

import app.fittest.FitTestRepository;
import app.resources2.BindingVariables;
import presenter.FitTestView;

/**
 * The fit test's state as the screen shows it: which page (0 introduction, 1 wear check,
 * 2 testing, 3 result), which earbuds are connected and how each one fits. The repository
 * reports into it; the bindings observe it; its buttons move the test on.
 */
public class EarphoneInfo extends BaseObservable {
    private final FitTestRepository repository;
    /**
     * Set after construction and may stay null, which is why setTestState checks it.
     */
    private FitTestView view;
    private int testState;
    private boolean leftConnected;
    private boolean rightConnected;
    private boolean leftFitResult;
    private boolean rightFitResult;
    private int adjustResult;

    public EarphoneInfo(FitTestRepository repository) {
        this.repository = repository;
        // Registering here means the repository may call back before setView has run.
        repository.setFitTestView(this);
    }

    public void setView(FitTestView view) {
        this.view = view;
    }

    public int getTestState() {
        return testState;
    }

    /**
     * The repository counts as testing only on the testing page; the guide video, on the wear
     * check page (the one layout that holds it), plays only there.
     */
    public void setTestState(int testState) {
        this.testState = testState;
        // Example: moving to page 2 sets testing true and started false, and moving to page 3
        // clears both.
        repository.setTesting(testState == 2);
        repository.setStarted(testState == 1);
        notifyPropertyChanged(BindingVariables.testState);
        if (view != null) {
            view.onPlayStateChanged();
        }
    }

    /**
     * Whether the left earbud fits: the result page's ear panels read the fit result under this
     * name and the leftConnected id; the connection itself is isLeftEarbudConnected.
     */
    public boolean isLeftConnected() {
        return leftFitResult;
    }

    public boolean isRightConnected() {
        return rightFitResult;
    }

    public boolean isLeftEarbudConnected() {
        return leftConnected;
    }

    public boolean isRightEarbudConnected() {
        return rightConnected;
    }

    /**
     * With one earbud connected, whether it is the left one: the single ear view takes its side
     * and its fit result from it.
     */
    public boolean isConnected() {
        return leftConnected;
    }

    public void setLeftConnected(boolean connected) {
        leftConnected = connected;
        // connected is notified as well because isConnected reads leftConnected.
        notifyPropertyChanged(BindingVariables.leftEarbudConnected);
        notifyPropertyChanged(BindingVariables.connected);
    }

    public void setRightConnected(boolean connected) {
        rightConnected = connected;
        // Also notifies connected, although isConnected reads only the left flag; the binding
        // simply reads it again.
        notifyPropertyChanged(BindingVariables.rightEarbudConnected);
        notifyPropertyChanged(BindingVariables.connected);
    }

    public void setLeftFitResult(boolean fits) {
        leftFitResult = fits;
        notifyPropertyChanged(BindingVariables.leftConnected);
    }

    public void setRightFitResult(boolean fits) {
        rightFitResult = fits;
        notifyPropertyChanged(BindingVariables.rightConnected);
    }

    /**
     * The result's failure bits: 1 for the left earbud, 2 for the right, 0 when both fit.
     */
    public int getAdjustResult() {
        return adjustResult;
    }

    /**
     * Stored unchecked, so 3 (1 and 2 together) means both earbuds failed.
     */
    public void setResultFlag(int flag) {
        adjustResult = flag;
        notifyPropertyChanged(BindingVariables.adjustResult);
    }

    /**
     * The introduction's button leads to the wear check; the others (start, test again) ask the
     * repository to check the earbuds and start the test.
     */
    public void onClick(View v) {
        // On page 0 the button only moves to page 1. On the other pages the state is left as it
        // is, and the repository's check decides what comes next.
        if (testState == 0) {
            setTestState(1);
        } else {
            repository.doCheck();
        }
    }
}

package unnamed;

/**
 * Adds nothing to ProgressBar; every argument is passed straight through.
 */
public class SubScreen extends ProgressBar {
    public SubScreen(BaseScreen _owner, int _numSteps, ProgressListener _listener) {
        super(_owner, _numSteps, _listener);
    }
}

package example.smartbar;

/**
 * Declares no members, so it holds no state and defines no behavior.
 */
public class ScanActivity {
}

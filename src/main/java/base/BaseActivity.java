package base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common base of the settings screens (home, privacy terms, ear customisation). The screens set
 * their own theme and content; this base only gives them the AppCompat activity.
 */
public class BaseActivity extends AppCompatActivity {
}

package tk2013.pokesupport;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The camera screen that MainActivity's hidden button2 opens. It is still under development and
 * shows nothing yet.
 */
public class CameraActivity extends AppCompatActivity {
}

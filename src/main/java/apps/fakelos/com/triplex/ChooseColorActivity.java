package apps.fakelos.com.triplex;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows ChooseColorView, which reads this activity's extras (STATE, LEVEL, DENSITY, GAME) and
 * starts the game with the tapped colour.
 */
public class ChooseColorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_color);
    }
}

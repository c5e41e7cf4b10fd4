package com.game.adventure;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordavo.pandaadventure.supermario.junglerun.R;
import com.unityads.connected.ADS;

/**
 * Stand-in for the game: a plain screen with a text and three buttons. Every text it shows is
 * asked for through getString1; "Game over", "Play again" and the back key call the listener given
 * to ADS.
 */
public class GameActivity extends Activity {
    private TextView text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        text = new TextView(this);
        text.setText(getString1(R.string.loading));
        layout.addView(text);
        addButton(layout, "Level complete", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                text.setText(getString1(R.string.levelcomplete));
            }
        });
        addButton(layout, "Game over", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                text.setText(getString1(R.string.gameover));
                ADS.getListener().onGameOver();
            }
        });
        addButton(layout, "Play again", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ADS.getListener().onPlayAgain();
            }
        });
        setContentView(layout);
    }

    private void addButton(LinearLayout layout, String label, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(listener);
        layout.addView(button);
    }

    public String getString1(int resid) {
        return getString(resid);
    }

    @Override
    public void onBackPressed() {
        ADS.getListener().onExit();
    }
}

/*
 * Shows a start screen. When the player_start view is tapped, it puts a new PlayerFragment into
 * frame_container and hands it the intent that launched this activity.
 */
package kr.co.soldera.soldera.aquaplayer.player;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import kr.co.soldera.soldera.R;

public class AquaPlayerFragmentActivity extends FragmentActivity implements View.OnClickListener {
    PlayerFragment playerFragment = null;
    Intent startIntent = null;
    
    @Override
    public void onClick(View v) {
        playerFragment = new PlayerFragment();
        playerFragment.launchIntent = startIntent;
        // replace removes any fragment already in the container, so each tap starts a fresh player
        // that gets the same launch intent.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, playerFragment).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playerfragment);
        startIntent  = getIntent();
        findViewById(R.id.player_start).setOnClickListener(this);
    }
    
    Intent getStartIntent() {
        return startIntent;
        
    }
}

package gov.pelraro.healthiq;

import android.app.Application;

import gov.pelraro.healthiq.dto.GameData;

/**
 * The application object; it keeps the player's game data once HomeActivity has read it from the
 * saved game.
 */
public class HealthIQApplication extends Application {

    private GameData gameData;

    public void setGameData(GameData gameData) {
        this.gameData = gameData;
    }
}

/*
 * Carries a game's integer type, its name and its logo string. The setters store values as given
 * and the getters return them unchanged, with no checks or defaults beyond null and 0.
 */
package com.galbevel.gamelife.model;

/**
 * 游戏：类型、名称、logo
 */
public class GameEntity {

    private int mGameType;
    private String mGameName;
    private String mGameLogo;

    public int getGameType() {
        return mGameType;
    }

    public void setGameType(int gameType) {
        mGameType = gameType;
    }

    public String getGameName() {
        return mGameName;
    }

    public void setGameName(String gameName) {
        mGameName = gameName;
    }

    public String getGameLogo() {
        return mGameLogo;
    }

    public void setGameLogo(String gameLogo) {
        mGameLogo = gameLogo;
    }
}

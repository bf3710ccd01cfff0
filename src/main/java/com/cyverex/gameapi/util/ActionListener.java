package com.cyverex.gameapi.util;

import org.json.JSONObject;

/**
 * Receives a result for the game: the action or result code and its data, which may be null.
 */
public interface ActionListener {

	public void callback(int actionType, JSONObject data);

}

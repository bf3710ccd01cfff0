/*
 * Builds third-party login platforms from run configuration and finds them by name. For each
 * configured entry, init loads a class in this package named after that entry, constructs it with
 * the entry's parameter map and appends it to a list. Lookups and the enabled check scan that list
 * in insertion order, so they see only platforms already added.
 */
package com.garnetix.engine.thirdplatform;

import app.login.api.Module;
import app.auth.Logger;

import com.garnetix.engine.GarnetixRunConfig;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ThirdPlatformManager implements Module{

	private List<ThirdPlatform> paltformList = new ArrayList();

	public List<String> getEnabledThirdPlatformNames() {
		List names = new ArrayList();
		for (ThirdPlatform platform : this.paltformList) {
			names.add(platform.getName());
		}
		return names;

	}

	public ThirdPlatform getThirdPlatformByName(String name) {
		for (ThirdPlatform platform : this.paltformList) {
			// A null name never matches, and when names repeat the first platform added wins.
			if ((platform.getName() != null) && (platform.getName().equals(name))) {
				return platform;
			}
		}

		return null;
	}

	@Override
	public void init(GarnetixRunConfig config) {
		List<ThirdPlatformConfig> list = config.getThirdPlatformList();
		for (ThirdPlatformConfig platform : list) {
			Logger.error("third platform ",platform.getName());
			initThirdPlatform(platform);
		}

	}

	@Override
	public void release() {

	}

	public void initThirdPlatform(ThirdPlatformConfig config) {
		try {
			// Platform implementations are looked up by class name in this package
			Class platform = Class.forName("com.garnetix.engine.thirdplatform." + config.getName());

			// The implementation must declare a constructor that takes exactly one Map.
			Constructor constrcutor = platform.getDeclaredConstructor(Map.class);

			ThirdPlatform third = (ThirdPlatform)constrcutor.newInstance(config.getParamMap());

			this.paltformList.add(third);
			Logger.error(platform.toString());
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(e.getLocalizedMessage());
			// Any load, constructor or cast failure ends up here, and because init does not catch
			// it, later entries are left uninitialized.
			throw new RuntimeException("Cannot init this Platform : " + config.getName());
		}
	}

    public boolean isThirdPlatformEnabled(String name) {
        return (getThirdPlatformByName(name) != null);
    }

    public static interface TokenListener {
		public void getToken(String accessToken, String tpUid, String tpName);
	}

}

/*
 * Lifecycle contract: init takes the engine run configuration, and release drops any held state.
 */
package app.login.api;

import com.garnetix.engine.GarnetixRunConfig;

public abstract interface Module
{
  public abstract void init(GarnetixRunConfig config);

  public abstract void release();
}

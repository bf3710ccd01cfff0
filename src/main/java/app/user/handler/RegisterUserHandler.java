/*
 * Subscribes to user login and register events on the given EventManager and turns each one into a
 * tracking event sent through SdkCore's TrackManager. The constructor registers right away, so
 * each new instance adds another handler.
 */
package app.user.handler;

import app.core.SdkCore;

import app.auth.Logger;
import app.login.api.EventManager;

import com.garnetix.event.Handle;
import com.garnetix.event.UserLoginEvent;
import com.garnetix.event.UserRegisterEvent;
import com.garnetix.event.handler.EventHandler;
import com.garnetix.manager.TrackManager;

public final class RegisterUserHandler {
    public RegisterUserHandler(EventManager eventManager){
		registerHandlers(eventManager);
	}
	
	public void registerHandlers(EventManager eventManager){
		Logger.warnMessage("RegisterUserHandler - init--");
		eventManager.register(new EventHandler(){
		
			@Handle(UserLoginEvent.class)
			private void onLogin(UserLoginEvent event){
				Logger.warnMessage("RegisterUserHandler - --login"+event.getResult());
				switch (event.getResult()) {
					case 0:
						String eventName = "LOGIN";
						// Only result 0 is tracked. A non-null third-party platform name switches
						// the event name, and that name is also sent as tpName.
						if(event.getUser().getThirdPlatformName() != null)
							eventName = "LOGIN_TP";
						SdkCore.getInstance().getTrackManager().trackEvent(new TrackManager.TrackParams(eventName)
							.addParam("userId", event.getUser().getUserId())
							.addParam("tpName", event.getUser().getThirdPlatformName()));
					default:
						break;
				}
			}
			
			@Handle(UserRegisterEvent.class)
			private void onRegister(UserRegisterEvent event){
				SdkCore.getInstance().getTrackManager().trackEvent(new TrackManager.TrackParams("REGISTER"));
			}
			

		});
	}
	

}

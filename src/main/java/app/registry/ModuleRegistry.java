/*
 * Binds API interfaces to their provider singletons in a shared ServiceLocator. registerAll pairs
 * fourteen interface classes with provider instances, and register adds each pair only when the
 * locator has nothing for that class yet. Any binding already present is therefore kept, and
 * calling registerAll again changes nothing.
 */
package app.registry;

import app.api.ConversationListener;
import app.api.FileTransferListener;
import app.api.FlagProvider;
import app.api.GuessModule;
import app.api.Logger;
import app.api.Observable;
import app.api.ResultListener;
import app.api.StartStopCallback;
import app.api.StateProvider;
import app.inject.ServiceLocator;
import app.media.MediaSourceProvider;

import permission.MessageService;

import resource.EggModule;
import app.play.LuckyModule;
import media.VideoModule;

import app.provider.ActivityProvider;
import app.provider.BagProvider;
import config.ConfigProvider;
import app.provider.ExtraProvider;
import app.provider.GiftProvider;
import app.provider.GuessProvider;
import app.provider.LevelProvider;
import app.provider.ProfileProvider;
import app.provider.RoomProvider;
import app.provider.UserProvider;

import app.userbag.UserBagProvider;

import app.playprovider.EggProvider;
import app.playprovider.LuckyProvider;
import app.playprovider.VideoProvider;

public class ModuleRegistry {

    public static ModuleRegistry instance;

    /**
     * Creates the registry on the first call and returns the same instance afterwards.
     */
    public static ModuleRegistry getInstance() {
        if (instance == null) {
            instance = new ModuleRegistry();
        }
        return instance;
    }

    /**
     * Each provider's getInstance runs even when the matching class is already bound, because the
     * argument is evaluated before register checks the locator.
     */
    public void registerAll(){
        register(MessageService.class, UserBagProvider.getInstance());
        register(Logger.class, ProfileProvider.getInstance());
        register(ResultListener.class, GiftProvider.getInstance());
        register(GuessModule.class, GuessProvider.getInstance());
        register(ConversationListener.class, BagProvider.getInstance());
        register(StartStopCallback.class, LevelProvider.getInstance());
        register(FileTransferListener.class, ActivityProvider.getInstance());
        register(EggModule.class, EggProvider.getInstance());
        register(LuckyModule.class, LuckyProvider.getInstance());
        register(VideoModule.class, VideoProvider.getInstance());
        register(FlagProvider.class, RoomProvider.getInstance());
        register(StateProvider.class, UserProvider.getInstance());
        register(Observable.class, ConfigProvider.getInstance());
        register(MediaSourceProvider.class, ExtraProvider.getInstance());

    }

    /**
     * The bound E extends T makes the compiler reject an implementation that is not assignable to
     * the key class. The null check keeps the first binding for each class, so a second register
     * call for the same class is ignored.
     */
    public <T, E extends T> void register(Class<T> clazz, E impl) {
        if (ServiceLocator.get(clazz) == null) {
            ServiceLocator.register(clazz, impl);
        }
    }

}

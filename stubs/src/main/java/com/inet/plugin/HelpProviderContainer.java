/* Stand-in for the host server's API: only the members the translations plug-in calls. */
package com.inet.plugin;

import com.inet.plugin.help.HelpProviderImpl;

import java.util.ArrayList;
import java.util.List;

/** Records the help topics the plug-ins add. */
public class HelpProviderContainer {

    private final List<HelpProviderImpl> providers = new ArrayList<>();

    /**
     * @param provider the help provider
     * @param entries further entries
     */
    public void add( HelpProviderImpl provider, String[] entries ) {
        providers.add( provider );
    }

    public List<HelpProviderImpl> getProviders() {
        return providers;
    }
}

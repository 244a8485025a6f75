/* Calls to the server: websocket events and service methods of the translations module. */
angular.module('app').factory('translationsService', function () {
  return {
    setClientState: function (state) { host.send('translation_setclientstate', state); },
    save: function (state, bundle, key, customTranslation) {
      var translations = {};
      translations[bundle] = [{ bundleName: bundle, key: key, customTranslation: customTranslation }];
      host.send('translations_savetranslation', { pluginId: state.pluginId, language: state.language, translations: translations });
    },
    translate: function (provider, state, requestedKeys) {
      host.send('translations_translateentrieswithprovider',
        { provider: provider, pluginId: state.pluginId, language: state.language, requestedKeys: requestedKeys });
    },
    searchGroups: function (searchTerm) { return host.call('translations_searchgroups', { searchTerm: searchTerm }); },
    iconUrl: function (pluginId) { return host.url('translations_pluginicon', { pluginId: pluginId }); }
  };
});

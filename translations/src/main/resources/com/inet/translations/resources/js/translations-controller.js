/* The page logic of the translations module. */
angular.module('app').controller('TranslationsController', ['translationsService', 'translationsModel', '$timeout',
  function (service, model, $timeout) {
    var vm = this, suggestTimer;
    vm.model = model;
    vm.state = { searchTerm: '', pluginId: null, language: null };
    vm.filter = { mode: 'all' };
    vm.searchText = '';
    vm.suggestions = [];
    vm.msg = function () { return host.msg.apply(host, arguments); };
    vm.iconUrl = service.iconUrl;
    function send() { service.setClientState(vm.state); }
    vm.selectPlugin = function (pluginId) { vm.state.pluginId = pluginId; model.translations = {}; send(); };
    vm.selectLanguage = function (language) {
      if (language) { vm.state.language = language; model.translations = {}; send(); }
    };
    vm.languageName = function (key) {
      var all = model.languages.concat(model.additionalLanguages);
      for (var i = 0; i < all.length; i++) { if (all[i].key === key) { return all[i].displayName; } }
      return key;
    };
    vm.save = function (bundle, entry) {
      var value = entry.customTranslation || '';
      if (value !== entry.saved) { entry.saved = value; service.save(vm.state, bundle, entry.key, value); }
    };
    vm.applySearch = function () { vm.suggestions = []; vm.state.searchTerm = vm.searchText; send(); };
    vm.suggest = function () {
      $timeout.cancel(suggestTimer);
      if (!vm.searchText) { vm.suggestions = []; return; }
      var word = vm.searchText.split(/\s+/).pop();
      suggestTimer = $timeout(function () {
        service.searchGroups(word).then(function (r) { $timeout(function () { vm.suggestions = r.entries; }); });
      }, 200);
    };
    vm.pickSuggestion = function (s) {
      var words = vm.searchText.split(/\s+/);
      words[words.length - 1] = s.key;
      vm.searchText = words.join(' ');
      vm.applySearch();
    };
    vm.providers = function () {
      return Object.keys(model.providers).filter(function (p) { return model.providers[p].indexOf(vm.state.language) >= 0; });
    };
    vm.translate = function (provider) {
      var requestedKeys = [];
      angular.forEach(model.translations, function (entries, bundle) {
        requestedKeys.push({ bundleName: bundle, translationKeys: entries.map(function (e) { return e.key; }) });
      });
      service.translate(provider, vm.state, requestedKeys);
    };
    host.connect();
    send();
  }]);

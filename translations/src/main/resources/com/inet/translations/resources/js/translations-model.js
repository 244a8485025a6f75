/* The state that the server's events fill. */
angular.module('app').factory('translationsModel', ['$rootScope', function ($rootScope) {
  var model = {
    readonly: false, providers: {}, pluginGroups: [], pluginList: {}, languages: [], additionalLanguages: [],
    translations: {}, bundleNames: {}, validation: {}, unsaved: 0, errors: [], machineTranslation: null
  };
  function on(event, handler) {
    host.on(event, function (data) { $rootScope.$applyAsync(function () { handler(data); }); });
  }
  on('translations_initoptions', function (d) { model.readonly = d.globalReadonlyMode || d.runningInCloudEnvironment; });
  on('translation_translationprovider', function (d) { model.providers = d.provider || {}; });
  on('translation_pluginlistresponse', function (d) { model.pluginGroups = d.pluginGroups; model.pluginList = d.pluginList; });
  on('translation_groupedinformationresponse', function (d) {
    model.languages = d.translated; model.additionalLanguages = d.additionalLanguages;
  });
  on('translation_translationresponse', function (d) {
    angular.forEach(d.translations, function (list) { list.forEach(function (e) { e.saved = e.customTranslation || ''; }); });
    model.translations = d.translations; model.bundleNames = d.bundleNames; model.validation = {};
  });
  on('translation_singletranslationupdate', function (d) {
    (model.translations[d.bundleName] || []).forEach(function (e) {
      if (e.key === d.key) { e.customTranslation = d.customTranslation; e.saved = d.customTranslation; }
    });
    if (model.validation[d.bundleName]) { delete model.validation[d.bundleName][d.key]; }
  });
  on('translations_translationvalidationmessages', function (d) {
    angular.forEach(d.validationMessages, function (list, bundle) {
      model.validation[bundle] = model.validation[bundle] || {};
      list.forEach(function (v) { model.validation[bundle][v.key] = v.message; });
    });
  });
  on('translation_unsavedtranslations', function (d) { model.unsaved = d.count; });
  on('translations_translationstarted', function () { model.machineTranslation = 'translations.ui.translationRunning'; });
  on('translations_translationfinished', function () { model.machineTranslation = 'translations.ui.translationFinished'; });
  on('error', function (message) { model.errors.push(message); });
  return model;
}]);

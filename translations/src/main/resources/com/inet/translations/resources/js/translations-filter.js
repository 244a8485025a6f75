/* Filters the shown entries: all, or only those without a translation. */
angular.module('app').filter('translationFilter', function () {
  return function (entries, filter) {
    if (!filter || filter.mode !== 'missing') { return entries; }
    return (entries || []).filter(function (e) { return !e.customTranslation && !e.defaultTranslation; });
  };
});

/* Renders progress and the placeholders of message texts. */
angular.module('app').directive('trProgress', function () {
  return {
    scope: { value: '<trProgress' },
    template: '<span class="progress" ng-if="value >= 0">{{value}}%</span>'
  };
}).directive('trMessage', function () {
  return {
    scope: { text: '<trMessage' },
    link: function (scope, element) {
      scope.$watch('text', function (text) {
        element.empty();
        String(text == null ? '' : text).split(/(\{[^{}]*\})/).forEach(function (part) {
          var span = angular.element('<span></span>').text(part);
          if (/^\{[^{}]*\}$/.test(part)) { span.addClass('placeholder'); }
          element.append(span);
        });
      });
    }
  };
});

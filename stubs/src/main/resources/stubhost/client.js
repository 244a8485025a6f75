/* Stand-in for the host server's client glue: websocket connect, send and on(event), service method calls, messages. */
var host = (function () {
  var handlers = {}, queue = [], socket = null, messages = {};
  return {
    modulePath: '',
    connect: function () {
      socket = new WebSocket((location.protocol === 'https:' ? 'wss://' : 'ws://') + location.host + '/ws');
      socket.onopen = function () { queue.forEach(function (m) { socket.send(m); }); queue = []; };
      socket.onmessage = function (e) {
        var m = JSON.parse(e.data);
        (handlers[m.event] || []).forEach(function (h) { h(m.data); });
      };
    },
    send: function (event, data) {
      var m = JSON.stringify({ event: event, data: data });
      if (socket && socket.readyState === 1) { socket.send(m); } else { queue.push(m); }
    },
    on: function (event, handler) { (handlers[event] = handlers[event] || []).push(handler); },
    call: function (method, data) {
      return fetch(this.modulePath + '/' + method, { method: 'POST', headers: { 'Content-Type': 'application/json' }, body: JSON.stringify(data) })
        .then(function (r) { return r.json(); });
    },
    url: function (method, params) { return this.modulePath + '/' + method + '?' + new URLSearchParams(params); },
    addMessages: function (m) { Object.assign(messages, m); },
    msg: function (key) {
      var args = arguments;
      return (messages[key] || key).replace(/\{(\d+)\}/g, function (s, i) { return args[+i + 1] !== undefined ? args[+i + 1] : s; });
    }
  };
})();
angular.module('app', []);

/*
 * jQuery plugin of the browser search (BrowserSearchNavigationWidget): highlight(text) marks every
 * case-insensitive occurrence of the text in the text nodes below the selected elements with
 * <span class="highlight">; unhighlight() removes the marks again. Script and style contents and
 * existing marks are left alone.
 */
(function ($) {
  var CLASS = 'highlight';

  function mark(node, pattern) {
    if (node.nodeType === 3) {
      var text = node.data, idx = text.toUpperCase().indexOf(pattern);
      if (idx < 0) { return 0; }
      var match = node.splitText(idx);
      match.splitText(pattern.length);
      var span = document.createElement('span');
      span.className = CLASS;
      span.appendChild(match.cloneNode(true));
      match.parentNode.replaceChild(span, match);
      return 1;
    }
    if (node.nodeType === 1 && node.childNodes && !/^(script|style|textarea|input)$/i.test(node.tagName)
        && !(node.tagName === 'SPAN' && node.className === CLASS)) {
      for (var i = 0; i < node.childNodes.length; i++) {
        i += mark(node.childNodes[i], pattern);
      }
    }
    return 0;
  }

  $.fn.highlight = function (text, options) {
    if (!text) { return this; }
    var pattern = ('' + text).toUpperCase();
    this.unhighlight(options);
    return this.each(function () { mark(this, pattern); });
  };

  $.fn.unhighlight = function (options) {
    return this.find('span.' + CLASS).each(function () {
      var parent = this.parentNode;
      parent.replaceChild(this.firstChild || document.createTextNode(''), this);
      parent.normalize();
    }).end();
  };
})(jQuery);

/*
 * DomUtil: folding of user generated HTML (FoldUtil). A heading (h1..h6) that is a direct child
 * of a foldable container folds the content after it up to the next heading of the same or a
 * higher level; clicking the heading toggles it. openParentsOf unfolds every heading that hides
 * an element.
 */
(function (win) {
  var FOLDABLE = 'foldable', FOLDED = 'folded', HIDDEN = 'fold-hidden', KEY = '__foldOpenCallback';

  function level(el) {
    var m = el && el.nodeType === 1 && /^H([1-6])$/.exec(el.tagName);
    return m ? parseInt(m[1], 10) : 0;
  }
  function hasClass(el, c) { return (' ' + el.className + ' ').indexOf(' ' + c + ' ') >= 0; }
  function addClass(el, c) { if (!hasClass(el, c)) { el.className = (el.className ? el.className + ' ' : '') + c; } }
  function removeClass(el, c) { el.className = (' ' + el.className + ' ').replace(' ' + c + ' ', ' ').replace(/^\s+|\s+$/g, ''); }

  /* the siblings a heading folds */
  function foldedBy(heading) {
    var result = [], l = level(heading), n = heading.nextSibling;
    while (n) {
      var nl = level(n);
      if (nl && nl <= l) { break; }
      if (n.nodeType === 1) { result.push(n); }
      n = n.nextSibling;
    }
    return result;
  }
  /* shows or hides the content of a heading; content inside a still folded sub heading stays hidden */
  function apply(heading) {
    var folded = hasClass(heading, FOLDED), nodes = foldedBy(heading), innerFolded = 0;
    for (var i = 0; i < nodes.length; i++) {
      var n = nodes[i], nl = level(n);
      if (folded) { addClass(n, HIDDEN); n.style.display = 'none'; continue; }
      if (innerFolded && (!nl || nl > innerFolded)) { continue; }
      innerFolded = nl && hasClass(n, FOLDED) ? nl : (nl ? 0 : innerFolded);
      removeClass(n, HIDDEN); n.style.display = '';
    }
  }
  function container(heading) {
    var p = heading.parentNode;
    while (p && !(p.nodeType === 1 && hasClass(p, FOLDABLE + '-container'))) { p = p.parentNode; }
    return p;
  }
  function toggle(heading, open) {
    if (open) { removeClass(heading, FOLDED); } else { addClass(heading, FOLDED); }
    apply(heading);
    var c = container(heading), cb = c && c[KEY];
    if (open && cb) {
      if (typeof cb === 'function') { cb(heading); } else if (typeof cb.onOpen === 'function') { cb.onOpen(heading); }
    }
  }

  win.DomUtil = {
    makeFoldable: function (parent) {
      addClass(parent, FOLDABLE + '-container');
      for (var n = parent.firstChild; n; n = n.nextSibling) {
        if (level(n) && !hasClass(n, FOLDABLE)) {
          addClass(n, FOLDABLE);
          n.onclick = (function (h) {
            return function () { toggle(h, hasClass(h, FOLDED)); };
          })(n);
        }
      }
    },
    setOpenCallback: function (parent, cb) { parent[KEY] = cb; },
    removeOpenCallback: function (parent) { parent[KEY] = null; },
    openParentsOf: function (elem) {
      /* the direct child of the foldable container that holds elem */
      var child = elem, c;
      while (child && child.parentNode && !(child.parentNode.nodeType === 1 && hasClass(child.parentNode, FOLDABLE + '-container'))) {
        child = child.parentNode;
      }
      if (!child || !child.parentNode) { return; }
      c = child.parentNode;
      /* every preceding heading of a lower level than the ones seen so far folds elem */
      var limit = level(child) || 7;
      for (var n = child.previousSibling; n; n = n.previousSibling) {
        var l = level(n);
        if (l && l < limit) {
          if (hasClass(n, FOLDED)) { toggle(n, true); }
          limit = l;
        }
      }
      if (hasClass(child, FOLDED) && elem === child) { toggle(child, true); }
    }
  };
})(window);

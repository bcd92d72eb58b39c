/* The print preview of an entity (wro group "entity-print-preview-js"): the print button prints the page. */
document.addEventListener("DOMContentLoaded", function () {
  var button = document.getElementById("print-preview-print");
  if (button) {
    button.addEventListener("click", function () { window.print(); });
  }
});

/* The scripts the host page loads before the GWT client (wro group "libraries"). */
window.toroLibraries = window.toroLibraries || {};

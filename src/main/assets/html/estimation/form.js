// The one script of the form pages: tells the app that the page is ready, and on submit hands it
// the route and the fields, each URL-encoded, or asks for the first empty field.
window.onload = function () {
	jsObj.hideLoading();
};
document.forms[0].onsubmit = function () {
	var data = {};
	var inputs = this.getElementsByTagName('input');
	for (var i = 0; i < inputs.length; i++) {
		var value = inputs[i].value.trim();
		if (value === '') {
			jsObj.Alert('请填写' + inputs[i].parentNode.firstChild.nodeValue.trim());
			return false;
		}
		data[inputs[i].name] = encodeURIComponent(value);
	}
	jsObj.GotoSubmitData(JSON.stringify({ route: this.getAttribute('data-route'), data: data }));
	return false;
};

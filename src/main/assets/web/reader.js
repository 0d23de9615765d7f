// The web EPUB reader: loads the EPUB named in the query string over HTTP, reads its container,
// OPF (title, manifest, spine) and NCX (chapter names) with JSZip, and shows one spine item at a time.
(function () {
	var zip, chapters = [], current = 0, urls = [];
	var $ = function (id) { return document.getElementById(id); };

	// Resolves href against the folder of the zip path base; drops the #fragment.
	function resolve(base, href) {
		var parts = base.split('/').slice(0, -1).concat(decodeURIComponent(href.split('#')[0]).split('/'));
		var out = [];
		for (var i = 0; i < parts.length; i++) {
			if (parts[i] === '..') out.pop();
			else if (parts[i] !== '.' && parts[i] !== '') out.push(parts[i]);
		}
		return out.join('/');
	}

	function parse(text, type) {
		return new DOMParser().parseFromString(text, type || 'application/xml');
	}

	function tags(doc, name) {
		return doc.getElementsByTagNameNS('*', name);
	}

	function text(path) {
		var file = zip.file(path);
		return file ? file.async('string') : Promise.reject(new Error('missing ' + path));
	}

	function show(index) {
		if (index < 0 || index >= chapters.length) return;
		current = index;
		var path = chapters[index].path;
		text(path).then(function (html) {
			var doc = parse(html, 'application/xhtml+xml');
			if (tags(doc, 'parsererror').length) doc = parse(html, 'text/html');
			var body = tags(doc, 'body')[0];
			// Pictures come out of the zip as blob: URLs.
			var images = [].slice.call(tags(doc, 'img')).concat([].slice.call(tags(doc, 'image')));
			while (urls.length) URL.revokeObjectURL(urls.pop());
			return Promise.all(images.map(function (img) {
				var attr = img.getAttribute('src') !== null ? 'src' : 'xlink:href';
				var src = img.getAttribute(attr) || img.getAttributeNS('http://www.w3.org/1999/xlink', 'href');
				var file = src && zip.file(resolve(path, src));
				if (!file) return null;
				return file.async('blob').then(function (blob) {
					var url = URL.createObjectURL(blob);
					urls.push(url);
					img.setAttribute(attr, url);
				});
			})).then(function () {
				$('content').innerHTML = body ? new XMLSerializer().serializeToString(body).replace(/^<body[^>]*>|<\/body>$/g, '') : '';
				$('toc').value = index;
				$('page').textContent = (index + 1) + ' / ' + chapters.length;
				window.scrollTo(0, 0);
			});
		}).catch(fail);
	}

	function fail(e) {
		$('content').textContent = String(e && e.message || e);
	}

	// Links inside a chapter to another chapter of the book open that chapter.
	$('content').addEventListener('click', function (e) {
		var a = e.target.closest && e.target.closest('a[href]');
		if (!a || /^[a-z]+:/i.test(a.getAttribute('href'))) return;
		var target = resolve(chapters[current].path, a.getAttribute('href'));
		for (var i = 0; i < chapters.length; i++) {
			if (chapters[i].path === target) { e.preventDefault(); show(i); return; }
		}
	});
	$('prev').onclick = function () { show(current - 1); };
	$('next').onclick = function () { show(current + 1); };
	$('toc').onchange = function () { show(+this.value); };

	var book = location.search.substring(1);
	var xhr = new XMLHttpRequest();
	xhr.open('GET', book);
	xhr.responseType = 'arraybuffer';
	xhr.onerror = function () { fail('cannot load ' + book); };
	xhr.onload = function () {
		if (xhr.status !== 200) return fail(xhr.status + ' ' + book);
		JSZip.loadAsync(xhr.response).then(function (z) {
			zip = z;
			return text('META-INF/container.xml');
		}).then(function (container) {
			var opfPath = tags(parse(container), 'rootfile')[0].getAttribute('full-path');
			return text(opfPath).then(function (opfText) {
				var opf = parse(opfText), items = {}, ncx = null;
				var title = tags(opf, 'title')[0];
				document.title = $('title').textContent = title ? title.textContent : book;
				[].forEach.call(tags(opf, 'item'), function (item) {
					items[item.getAttribute('id')] = resolve(opfPath, item.getAttribute('href'));
					if (item.getAttribute('media-type') === 'application/x-dtbncx+xml') ncx = items[item.getAttribute('id')];
				});
				[].forEach.call(tags(opf, 'itemref'), function (ref) {
					var path = items[ref.getAttribute('idref')];
					if (path) chapters.push({ path: path, name: path.split('/').pop() });
				});
				return ncx && zip.file(ncx) ? text(ncx).then(function (ncxText) {
					// Chapter names from the NCX, where a navPoint points at a spine item.
					[].forEach.call(tags(parse(ncxText), 'navPoint'), function (point) {
						var path = resolve(ncx, tags(point, 'content')[0].getAttribute('src'));
						var label = tags(point, 'text')[0];
						chapters.forEach(function (chapter) {
							if (chapter.path === path && !chapter.named && label) {
								chapter.name = label.textContent.trim();
								chapter.named = true;
							}
						});
					});
				}) : null;
			});
		}).then(function () {
			chapters.forEach(function (chapter, i) {
				var option = document.createElement('option');
				option.value = i;
				option.textContent = chapter.name;
				$('toc').appendChild(option);
			});
			show(0);
		}).catch(fail);
	};
	xhr.send();
})();

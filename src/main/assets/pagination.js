// Lays the document out in horizontal pages one screen wide and one screen high (CSS columns),
// so that the whole document is as wide as all its pages side by side.
function paginationmode() {
    var width = window.innerWidth, height = window.innerHeight;
    var body = document.body;
    document.documentElement.style.margin = '0';
    body.style.margin = '0';
    body.style.padding = '0';
    body.style.height = height + 'px';
    body.style.columnWidth = width + 'px';
    body.style.webkitColumnWidth = width + 'px';
    body.style.columnGap = '0px';
    body.style.webkitColumnGap = '0px';
    body.style.boxSizing = 'border-box';
    var pages = Math.max(1, Math.ceil(body.scrollWidth / width));
    body.style.width = (pages * width) + 'px';
    return pages;
}

// Checks the EPUB reader's page assets (src/main/assets/bratevel_epub) in headless Chromium, the way
// the app uses them: a chapter decorated as HtmlHanlder does, openUrl() called as MyWebView /
// CountWebView do after loading, the reported "openurl" URL parsed as they do (text after the first
// "="), and the style calls of MyWebView. Needs Debian's chromium and `npm install playwright-core`.
// Run from the project root: node build/check-epub-assets.js
const { chromium } = require('playwright-core');
const fs = require('fs');
const dir = 'src/main/assets/bratevel_epub/';
const W = 360, H = 640, fontSize = 18, lineSpace = 1.5;
const css = fs.readFileSync(dir + 'dlepub.css', 'utf8').replace('<wk_gap>', '0.0')
    .replace(/<w_width>/g, W + '.0').replace('<wk_width>', W + '.0').replace('<max_width>', (W - 20) + '.0')
    .replace('<line_height>', '' + Math.floor(lineSpace * fontSize)).replace('<svg_width>', (W - 80) + '.0')
    .replace('<svg_height>', (H - 80) + '.0');
const script = "<script>window.onload = function() {document.body.style.margin = '0px 12px';"
    + "commonCSSRule('body', 'font-size:" + fontSize + "px');"
    + "changeColor('html, body, div, p, a, span, h1, h2, h3', '#cccccc','true');}</script>";
let text = '';
for (let i = 0; i < 40; i++) text += '<p>Paragraph ' + i + ' ' + 'lorem ipsum dolor sit amet '.repeat(12) + '</p>\n';
const page = ('<html><head><title>t</title></head><body>' + text + '</body></html>')
    .replace('</head>', css + fs.readFileSync(dir + 'epubFunction.js', 'utf8') + '</head>')
    .replace('</body>', script + '</body>');
const fail = (m) => { console.error('FAIL: ' + m); process.exit(1); };
(async () => {
  const browser = await chromium.launch({ executablePath: '/usr/bin/chromium',
      args: ['--no-sandbox', '--disable-gpu', '--disable-background-networking'] });
  const p = await browser.newPage({ viewport: { width: W, height: H - 48 } });
  const cdp = await p.context().newCDPSession(p);
  const urls = [];
  await cdp.send('Page.enable');
  cdp.on('Page.frameRequestedNavigation', (e) => urls.push(e.url));
  await p.setContent(page);
  const pages = () => Math.ceil(parseFloat(urls[urls.length - 1].substring(urls[urls.length - 1].indexOf('=') + 1)) / W);
  if (urls.length) fail('the onload script reported a width before openUrl(): ' + urls);
  await p.evaluate('openUrl()'); await p.waitForTimeout(200);
  if (urls.length != 1 || !urls[0].includes('openurl')) fail('openUrl() reported ' + urls);
  const before = pages();
  const cols = await p.evaluate(() => [document.documentElement.scrollWidth, getComputedStyle(document.querySelector('p')).color]);
  if (before < 2 || cols[0] % W != 0) fail('not laid out in columns one screen wide: ' + cols[0]);
  if (cols[1] != 'rgb(204, 204, 204)') fail('changeColor: ' + cols[1]);
  await p.evaluate("commonCSSRule('body','font-size: 24px ')"); await p.evaluate('changeLine(48.0)');
  await p.waitForTimeout(200);
  if (urls.length != 3 || pages() <= before) fail('a style change did not report the new width: ' + urls);
  console.log('ok: ' + before + ' pages, after font 24px / line 48px ' + pages() + ' pages; ' + urls.join(' '));
  await browser.close();
})();

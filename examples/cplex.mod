// Make products at the least cost within the plant capacities.
tuple product { string name; float cost; }
tuple plant { string site; int cap; }
{product} products = ...;
{plant} plants = ...;
dvar float+ x[products];
minimize sum(p in products) p.cost * x[p];
subject to {
  sum(p in products) x[p] >= 10;
  sum(p in products) x[p] <= sum(c in plants) c.cap;
}
tuple result { string name; float amount; }
{result} results = { <p.name, x[p]> | p in products };
